/*
 * Configuration screen shown when a widget is placed. It reads the widget id from the launching
 * intent, then either offers a single-choice list mode (full version) or shows the upgrade dialog.
 * Confirming stores the chosen index under that widget id, sets an OK result, asks the widget to
 * update, and finishes. Cancelling, or leaving the screen, finishes with the cancelled result set
 * at the start.
 */
package com.jalneren.clipper.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.jalneren.clipper.AApplication;
import com.jalneren.clipper.R;
import com.jalneren.clipper.data.SettingsManager;

public class ConfigurationActivity extends Activity {
	private int mAppWidgetId;
	private Dialog mDialog;
	private SettingsManager settings;
	/**
	 * Index of the selected option in listOptions; it starts at 0, matching the item checked by
	 * default in the dialog.
	 */
	private int addedFavOrRecent;

	/**
	 * Order matters: the stored index is read by StackRemoteViewsFactory as 0 for all clips, 1 for
	 * favorites and 2 for recent clips.
	 */
	private final String[] listOptions = {
			"Show all added clips", "Show favorite clips only",
			"Show recent clips only" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		settings = new SettingsManager(this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Cancelled is the default result, so backing out or finishing early makes the host drop
		// the new widget. It follows the id, which the result carries.
		setConfigureResult(RESULT_CANCELED);
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		if (((AApplication) getApplication()).isFullVersion()) {
			showOptionsDialog();
		}
		else{
			AApplication.showBuyDialog(this, true, R.string.widget_upgrade_message);
		}

		super.onCreate(savedInstanceState);
	}

	private void showOptionsDialog() {
		mDialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle("Widget options:")
				.setSingleChoiceItems(listOptions, 0,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								addedFavOrRecent = whichButton;
							}
						})
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								setConfigureResult(RESULT_OK);
								StackWidgetProvider
										.UpdateWidgetViews(ConfigurationActivity.this);
								// Stored per widget id so each placed widget keeps its own list
								// mode; StackRemoteViewsFactory.onDataSetChanged reads it back.
								settings.edit()
										.putAppWidgetFavorite(mAppWidgetId,
												addedFavOrRecent).commit();
								dialog.dismiss();
								finish();
							}

						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	@Override
	protected void onStop() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Leaving the screen ends it, so the result is whatever was last set: cancelled unless OK
		// was pressed.
		finish();
		super.onStop();
	}

	/**
	 * The widget host expects the widget id among the result extras, whatever the result code.
	 */
	public void setConfigureResult(int result) {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(result, resultValue);
	}

}
