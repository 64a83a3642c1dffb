/*
 * Shows an array of strings as clip list items, inflating a clip_list_item row for each position
 * and tinting its background from the color mode setting. The mapping is the same as in the cursor
 * adapter. The context must be an Activity, because rows are inflated through its layout inflater.
 */
package com.jalneren.clipper.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneren.clipper.R;
import com.jalneren.clipper.data.SettingsManager;

public class ListClipAdapter extends ArrayAdapter<String> {

	private Activity context;
	private String[] current;

	public ListClipAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
		super(context, resource, textViewResourceId, objects);

		// The cast throws ClassCastException when the adapter is built with a context that is not
		// an Activity.
		this.context = (Activity) context;
		// The same array handed to super is kept here, and getView indexes it directly, so
		// position must lie within its bounds.
		this.current = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = context.getLayoutInflater();
		// convertView is ignored, so each call inflates and returns a new row.
		View row = inflater.inflate(R.layout.clip_list_item, parent, false);

		RelativeLayout background = (RelativeLayout) row.findViewById(R.id.clip_item);
		background.setBackgroundDrawable(getBackgroundClipColor(context));

		TextView tv = (TextView) row.findViewById(R.id.clip_content);

		tv.setText(current[position]);

		return row;
	}

	/**
	 * Same mapping as in ClipCursorAdapter: modes 0 to 4 pick default, blue, green, red or purple,
	 * and unknown values keep the default.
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
