/*
 * Drives the home-screen widget: onUpdate points each widget's stack at StackWidgetService and
 * gives it one copy broadcast as its tap template, and onReceive turns that broadcast into a
 * clipboard copy. The two static helpers let other code rebuild every placed widget or only ask
 * their factories to reload data.
 */
package com.jalneren.clipper.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.jalneren.clipper.ClipUtils;
import com.jalneren.clipper.R;

/**
 * The home-screen widget: a stack of clips, and a tap on a clip copies its text.
 */
public class StackWidgetProvider extends AppWidgetProvider {
	public static final String COPY_ACTION = "com.jalneren.clipper.COPY_ACTION";
	public static final String EXTRA_ITEM_CONTENT = "com.jalneren.clipper.EXTRA_ITEM_CONTENT";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A tap sends the template intent merged with the tapped item's fill-in intent, so the
		// text must arrive in that fill-in as EXTRA_ITEM_CONTENT.
		if (COPY_ACTION.equals(intent.getAction())) {
			new ClipUtils(context).copyToClipboard(intent.getStringExtra(EXTRA_ITEM_CONTENT));
		}
		// Called for every broadcast, so the base class still dispatches update and delete
		// broadcasts to onUpdate and the other callbacks.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			Intent serviceIntent = new Intent(context, StackWidgetService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The data makes each widget's intent distinct, so each gets a factory of its own.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			rv.setRemoteAdapter(R.id.stack_view, serviceIntent);

			// Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent,
			// which is enough because each item's data arrives in its fill-in intent.
			Intent copyIntent = new Intent(context, StackWidgetProvider.class).setAction(COPY_ACTION);
			rv.setPendingIntentTemplate(R.id.stack_view,
					PendingIntent.getBroadcast(context, 0, copyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private static int[] getAppWidgetIds(Context context, AppWidgetManager appWidgetManager) {
		return appWidgetManager.getAppWidgetIds(new ComponentName(context, StackWidgetProvider.class));
	}

	public static void UpdateWidgetViews(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// A plain new instance is enough, as onUpdate reads nothing from the object; with no
		// widgets placed the id array is empty and nothing happens.
		new StackWidgetProvider().onUpdate(context, appWidgetManager, getAppWidgetIds(context, appWidgetManager));
	}

	public static void NotifyDataChanged(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.notifyAppWidgetViewDataChanged(getAppWidgetIds(context, appWidgetManager), R.id.stack_view);
	}
}
