/*
 * Binds rows of a clip cursor into a list item layout, filling the label, date and content fields
 * and painting the item background to match the color mode setting. The constructor looks up the
 * label, time and content column indexes once from the cursor it is given, and bindView reuses
 * them for every row. Each bound view keeps the clip content as its tag.
 */
package com.jalneren.clipper.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.jalneren.clipper.ClipUtils;
import com.jalneren.clipper.R;
import com.jalneren.clipper.data.SettingsManager;

public class ClipCursorAdapter extends ResourceCursorAdapter {

	Context context = null;

	private int labelColumnIndex;
	private int timeColumnIndex;
	private int contentColumnIndex;

	public ClipCursorAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c, 0);

		this.context = context;

		// Indexes are resolved once from this cursor and never refreshed, so any cursor bound
		// later must have the same column layout; a missing column gives -1.
		labelColumnIndex = c.getColumnIndex("label");
		timeColumnIndex = c.getColumnIndex("time");
		contentColumnIndex = c.getColumnIndex("content");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// With a null or closed cursor the view is left untouched and keeps whatever it last
		// showed.
		if (cursor == null || cursor.isClosed())
			return;

		RelativeLayout background = (RelativeLayout) view.findViewById(R.id.clip_item);
		background.setBackgroundDrawable(getBackgroundClipColor(context));

		String label = cursor.getString(labelColumnIndex);
		TextView textViewLabel = (TextView) view.findViewById(R.id.clip_label);
		textViewLabel.setText(label);

		// The time column holds a long that ClipUtils turns into display text for the date field.
		String date = ClipUtils.getTimeAsString(context, cursor.getLong(timeColumnIndex));
		TextView textViewDate = (TextView) view.findViewById(R.id.clip_date);
		textViewDate.setText(date);

		String content = cursor.getString(contentColumnIndex);
		TextView textViewContent = (TextView) view.findViewById(R.id.clip_content);
		textViewContent.setText(content);

		// The raw content string is kept on the view itself, so it can be read back from the row
		// after the cursor has moved.
		view.setTag(content);
	}

	/**
	 * Maps the color mode setting to a background: 0 default, 1 blue, 2 green, 3 red, 4 purple, so
	 * mode 2 gives clip_background_green. Any other value matches no case and keeps the default
	 * loaded first. A new SettingsManager is built on each call, so every bound row reads the
	 * current preference.
	 */
	private Drawable getBackgroundClipColor(Context context) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.clip_background);
		SettingsManager settings = new SettingsManager(context);
		int color = settings.getColorMode();
		switch (color) {
		case 0:
			drawable = context.getResources().getDrawable(R.drawable.clip_background);
			break;
		case 1:
			drawable = context.getResources().getDrawable(R.drawable.clip_background_blue);
			break;
		case 2:
			drawable = context.getResources().getDrawable(R.drawable.clip_background_green);
			break;
		case 3:
			drawable = context.getResources().getDrawable(R.drawable.clip_background_red);
			break;
		case 4:
			drawable = context.getResources().getDrawable(R.drawable.clip_background_purple);
			break;
		}

		return drawable;
	}
}
