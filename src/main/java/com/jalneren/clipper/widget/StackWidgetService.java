package com.jalneren.clipper.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Feeds each widget's stack view from a StackRemoteViewsFactory for that widget's id.
 */
public class StackWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(getApplicationContext(), intent);
	}
}
