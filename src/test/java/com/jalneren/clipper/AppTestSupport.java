package com.jalneren.clipper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps of the tests: loaders run at once, and lists are read as they show. */
final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Loaders then load on the main thread, so idling the main looper delivers their results. */
	static void loadersRunAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores a recent clip (favourite -1) as the clipboard watch does, at the given time. */
	static void addRecent(String label, String content, long time) {
		ContentValues values = new ContentValues();
		values.put(Clip.LABEL_COLUMN, label);
		values.put(Clip.CONTENT_COLUMN, content);
		values.put(Clip.TYPE_COLUMN, "text/plain");
		values.put(Clip.TIME_COLUMN, time);
		values.put(Clip.FAVORITE_COLUMN, -1);
		context().getContentResolver().insert(Clip.CONTENT_URI, values);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of one view in each row that an adapter view shows. */
	static List<String> shown(AdapterView<?> list, int textViewId) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			texts.add(((TextView) row.findViewById(textViewId)).getText().toString());
		}
		return texts;
	}

	static <T extends View> T find(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
