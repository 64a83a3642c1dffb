/*
 * Exposes one SQLite table through the content-provider interface; no method reads its Uri
 * argument, so every URI reaches Clip.CLIPBOARD_TABLE. Cursors from query watch Clip.CONTENT_URI,
 * and insert, update and delete each pass through dataChanged after the write, which is what makes
 * those cursors reload.
 */
package com.jalneren.clipper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalneren.clipper.data.DatabaseHelper;

/**
 * Serves the Clipboard table behind Clip.CONTENT_URI. The sort order reaches SQLite unchanged, so
 * callers may put a LIMIT in it. Every write notifies Clip.CONTENT_URI and ends with
 * DatabaseHelper.close(), which flags a backup and refreshes the widgets.
 */
public class ClipperContentProvider extends ContentProvider {
	/**
	 * Created once in onCreate; every call asks it for a database again, since dataChanged closes
	 * it after each write.
	 */
	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(Clip.CLIPBOARD_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		// Without this, the notifyChange in dataChanged would not reach this cursor, and a loader
		// holding it would keep the old rows.
		cursor.setNotificationUri(getContext().getContentResolver(), Clip.CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return Clip.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is
		// appended to the returned URI as it is.
		long id = dbHelper.getWritableDatabase().insert(Clip.CLIPBOARD_TABLE, null, values);
		dataChanged();
		return ContentUris.withAppendedId(Clip.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(Clip.CLIPBOARD_TABLE, selection, selectionArgs);
		dataChanged();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(Clip.CLIPBOARD_TABLE, values, selection, selectionArgs);
		dataChanged();
		return count;
	}

	private void dataChanged() {
		getContext().getContentResolver().notifyChange(Clip.CONTENT_URI, null);
		dbHelper.close();
	}
}
