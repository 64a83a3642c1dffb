/*
 * Opens the clipper.db SQLite database at version 2 and creates the single Clipboard table the
 * first time it is used. Closing it under the shared SQLite lock tells the backup service and the
 * stack widget that data changed, and only then releases the connection.
 */
package com.jalneren.clipper.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalneren.clipper.AApplication;
import com.jalneren.clipper.widget.StackWidgetProvider;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static int currentVersion = 2;
	private static String dbFileName = "clipper.db";

	private Context context;

	public DatabaseHelper(Context context) {
		super(context, dbFileName, null, currentVersion);
		this.context = context;
	}

	/**
	 * Gives the database path relative to the files directory, "../databases/clipper.db", in the
	 * form the file backup helper expects.
	 */
	public static String GetDbFileRelToFilesDir() {
		return "../databases/" + dbFileName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Clipboard(_id INTEGER PRIMARY KEY AUTOINCREMENT,label TEXT,content TEXT,type TEXT,time INTEGER,length INTEGER,words INTEGER,favorite INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void close() {
		// Holding sSqliteDataLock stops close from running while the backup agent copies or
		// restores the file under the same lock.
		synchronized (AApplication.sSqliteDataLock) {
			MyBackupAgent.dataChanged(context);
			StackWidgetProvider.NotifyDataChanged(context);
			super.close();
		}
	}
}
