/*
 * Supplies the rows for a widget's stack view from the clips content provider. onDataSetChanged
 * reopens a cursor whose filter and sort depend on the list mode stored for this widget id;
 * getCount and getViewAt read that cursor, and onDestroy closes it. Each row shows label, content
 * and formatted time over the background chosen by the color setting. It also carries a fill-in
 * intent holding the clip content for the click template.
 */
package com.jalneren.clipper.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalneren.clipper.Clip;
import com.jalneren.clipper.ClipUtils;
import com.jalneren.clipper.R;
import com.jalneren.clipper.data.SettingsManager;

/**
 * The factory that binds the stored clips to the widget's stack view.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	/**
	 * Column indexes follow the order of CLIP_PROJECTION, so reordering one means reordering the
	 * other.
	 */
	private static final int CLIP_LABEL_COLUMN_INDEX = 0;
	private static final int CLIP_CONTENT_COLUMN_INDEX = 1;
	private static final int CLIP_TIME_COLUMN_INDEX = 2;
	private static final String[] CLIP_PROJECTION = { "label",
			"content", "time" };
	private SettingsManager settings;
	private int mAppWidgetId;
	private Cursor mCursor;
	private Context mContext;

	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
		settings = new SettingsManager(context);
		mAppWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	public void onCreate() {
		// Nothing to do here
	}

	public void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
	}

	public int getCount() {
		// Relies on onDataSetChanged having already opened mCursor.
		return mCursor.getCount();
	}

	public RemoteViews getViewAt(int position) {
		final RemoteViews rv = new RemoteViews(
				mContext.getPackageName(), R.layout.clip_list_item_widget);
		// Update the stack view with our new data

		mCursor.moveToPosition(position);

		// With an empty cursor, the bare layout is returned without text or click intent.
		if (mCursor.getCount() > 0) {
			setBackgroundLayout(rv, mContext);
			rv.setTextViewText(R.id.clip_label,
					mCursor.getString(CLIP_LABEL_COLUMN_INDEX));
			final String content = mCursor
					.getString(CLIP_CONTENT_COLUMN_INDEX);
			rv.setTextViewText(R.id.clip_content, content);
			long time = mCursor.getLong(CLIP_TIME_COLUMN_INDEX);
			rv.setTextViewText(R.id.clip_date,
					ClipUtils.getTimeAsString(mContext, time));
			final Bundle extras = new Bundle();
			extras.putString(StackWidgetProvider.EXTRA_ITEM_CONTENT, content);
			// Make it possible to distinguish the individual on-click
			// action of a given item
			final Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			// The fill-in intent is merged with the pending intent template set on the collection,
			// so a click delivers this row's clip content.
			rv.setOnClickFillInIntent(R.id.clip_item, fillInIntent);
		}
		return rv;
	}

	public RemoteViews getLoadingView() {
		return null;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public long getItemId(int position) {
		// Ids are just positions; they are reported stable, so the same position is treated as the
		// same item.
		return position;
	}

	public boolean hasStableIds() {
		return true;
	}

	public void onDataSetChanged() {
		if (mCursor != null) {
			mCursor.close();
		}
		String selection = null;
		// Default sort comes from the user's sort setting; recent mode replaces it below.
		String sort = ClipUtils.getSortMode(new SettingsManager(mContext).getSortMode());

		// Mode 0 matches every clip with favorite of 0 or more, mode 1 only favorites, and mode 2
		// only rows with favorite of -1. Any other stored value leaves selection null, so no
		// filter is applied.
		if (settings.getAppWidgetList(mAppWidgetId) == 0)
			selection = "favorite>=0";
		else if (settings.getAppWidgetList(mAppWidgetId) == 1)
			selection = "favorite=1";
		else if (settings.getAppWidgetList(mAppWidgetId) == 2) {
			selection = "favorite=-1";
			// Recent mode sorts newest first by _id and appends a LIMIT of
			// ClipUtils.recentClipLength to the sort clause passed to the provider.
			sort = "_id DESC LIMIT " + ClipUtils.recentClipLength;
		}

		mCursor = mContext.getContentResolver().query(Clip.CONTENT_URI,
				CLIP_PROJECTION, selection, null, sort);
	}

	/**
	 * Color modes 0 to 4 each make one of five background views visible; any other value leaves
	 * the layout's default visibility. The setting is read again for every row.
	 */
	private void setBackgroundLayout(RemoteViews rv, Context context) {

		SettingsManager settings = new SettingsManager(context);
		int color = settings.getColorMode();

		switch (color) {
		case 0:
			rv.setViewVisibility(R.id.clip_background_yellow, View.VISIBLE);
			break;
		case 1:
			rv.setViewVisibility(R.id.clip_background_blue, View.VISIBLE);
			break;
		case 2:
			rv.setViewVisibility(R.id.clip_background_green, View.VISIBLE);
			break;
		case 3:
			rv.setViewVisibility(R.id.clip_background_red, View.VISIBLE);
			break;
		case 4:
			rv.setViewVisibility(R.id.clip_background_purple, View.VISIBLE);
			break;
		}

	}
}
