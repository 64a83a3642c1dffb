/*
 * Runs the one test through JUnit so the Robolectric runner builds the Android environment first,
 * and turns the outcome into the process exit status. The test resolves the launcher activity from
 * the app's own manifest and takes it through its lifecycle. It then lets queued main-thread work
 * finish and draws the decor view into a bitmap. Last, it walks that same view tree for visible
 * text, so the picture and the printed text show one state of the screen.
 */
package com.jalneren.clipper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q test-compile exec:exec): does the Android launcher's part under Robolectric.
 * It finds the MAIN/LAUNCHER activity through the package manager, starts it, writes a picture of
 * the screen to target/screen.png and prints the text that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args) {
		// runClasses honours @RunWith, so the Robolectric runner is used; calling launch()
		// directly would give it no Android environment.
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit status is 0 only when every test passed, so a calling script can test it; each
		// failure's trace has already gone to stderr.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// setPackage limits the query to this app; found.get(0) throws IndexOutOfBoundsException
		// if no launcher activity is declared, and with several the first returned is used.
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
		String name = found.get(0).activityInfo.name;
		// The resolved class is set on the same intent, so the activity receives the MAIN/LAUNCHER
		// intent a launcher would send.
		intent.setClassName(context.getPackageName(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setup() drives create, start, resume and making the window visible; the unchecked cast
		// is why the method suppresses that warning.
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
		// Runs work posted during startup before the screen is measured and drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws on a width or height of 0, so this needs the decor view to
		// have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist; PNG is lossless, so the quality of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + name + "; screen written to target/screen.png. It shows:");
		printText(screen);
	}

	/**
	 * Depth-first and parent before children: a view that is not VISIBLE skips its whole subtree,
	 * and empty texts print nothing.
	 */
	private static void printText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
