/*
 * Robolectric tests of the clipboard watch: with ClipperService running, each clipboard change is
 * handled by the copy mode set in preferences, stored as a recent clip labelled from its first
 * words, and skipped when the text is already known, when an app screen is in front, or after the
 * service stops. Other tests cover the status notification, the free edition ignoring a saved last
 * clip, and what a boot broadcast does to recent clips, the notification and the service.
 */
package com.jalneren.clipper;

import static com.jalneren.clipper.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.jalneren.clipper.data.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ClipboardWatchTest {
	private ClipboardManager clipboard;

	@Before
	public void setUp() {
		// These flags outlive the activities of earlier tests.
		MainActivity.isActive = false;
		PopupActivity.isActive = false;
		clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Values used below: left unset, a copy opens the popup; "1" also saves a list clip; "2" only
	 * records; "3" is the single-copy mode.
	 */
	private void copyMode(String mode) {
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("copyMode", mode).commit();
	}

	private void copy(String text) {
		clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
		// Idling runs anything the change handling posted to the main looper before the test
		// asserts.
		idle();
	}

	/** label:favourite of every stored clip, oldest first. */
	private List<String> stored() {
		List<String> rows = new ArrayList<String>();
		// Sorted by _ID, so rows come in insertion order.
		Cursor cursor = context().getContentResolver().query(Clip.CONTENT_URI, null, null, null, Clip._ID);
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(cursor.getColumnIndex(Clip.LABEL_COLUMN)) + ":"
					+ cursor.getInt(cursor.getColumnIndex(Clip.FAVORITE_COLUMN)));
		}
		cursor.close();
		return rows;
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the first posted notification; these tests expect the single status notification.
		return shadowOf(manager).getAllNotifications().get(0);
	}

	private Intent nextStartedActivity() {
		return shadowOf((Application) context()).getNextStartedActivity();
	}

	@Test
	public void promptModeRecordsAndOpensThePopup() {
		// copyMode is unset here, which the watch treats as the prompt mode.
		Robolectric.setupService(ClipperService.class);
		copy("meeting at noon");

		assertEquals(Arrays.asList("meeting at noon:-1"), stored());
		Intent popup = nextStartedActivity();
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("meeting at noon", popup.getStringExtra(PopupActivity.EXTRA_CONTENT));
		assertEquals("text/plain", popup.getStringExtra(PopupActivity.EXTRA_TYPE));
		// The text becomes its own label, as it has fewer than four words.
		assertEquals("meeting at noon", popup.getStringExtra(PopupActivity.EXTRA_LABEL));
	}

	@Test
	public void copyModeAlsoSavesAClipAndRecentModeRecordsOnly() {
		copyMode("1");
		Robolectric.setupService(ClipperService.class);
		copy("first");
		// Mode 1 writes two rows per copy: the recent record (-1) first, then a list clip (0).
		assertEquals(Arrays.asList("first:-1", "first:0"), stored());

		copyMode("2");
		copy("second");
		assertEquals(Arrays.asList("first:-1", "first:0", "second:-1"), stored());
		// Neither mode opened the popup, so no activity was started.
		assertNull(nextStartedActivity());
	}

	@Test
	public void recordedClipsAreNamedFromTheirFirstWordsWithoutRepeatingAName() {
		copyMode("2");
		Robolectric.setupService(ClipperService.class);
		copy("the quick brown fox jumps over the lazy dog");
		copy("the quick brown fox sleeps");
		copy("Supercalifragilisticexpialidocious and more");

		// Labels take the first four words and are cut at 24 characters; the repeated label gets
		// the suffix 1, and the long single word keeps its first 24 characters.
		assertEquals(Arrays.asList("the quick brown fox:-1", "the quick brown fox1:-1",
				"Supercalifragilisticexpi:-1"), stored());
	}

	@Test
	public void knownContentAndCopiesWhileTheAppIsInFrontAreNotRecorded() {
		copyMode("2");
		ServiceController<ClipperService> service = Robolectric.buildService(ClipperService.class).create();
		copy("once");
		copy("once");
		// The second copy of the same text counts as known content and adds no row.
		assertEquals(Arrays.asList("once:-1"), stored());

		MainActivity.isActive = true;
		copy("while the main screen shows");
		MainActivity.isActive = false;
		PopupActivity.isActive = true;
		copy("while the popup shows");
		// Either flag being set suppresses the record.
		assertEquals(Arrays.asList("once:-1"), stored());

		PopupActivity.isActive = false;
		service.destroy();
		copy("after the service stopped");
		// After destroy the service no longer listens, so this copy is not recorded.
		assertEquals(Arrays.asList("once:-1"), stored());
	}

	@Test
	public void notificationShowsTheClipboardAndOpensTheQuickDialog() {
		// Posted when the app started, with the setting on by default.
		assertEquals("Clipboard empty", notification().extras.getString(Notification.EXTRA_TITLE));
		// Ongoing means the user cannot swipe it away.
		assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

		copyMode("2");
		Robolectric.setupService(ClipperService.class);
		copy("call the bank");
		assertEquals("Currently on clipboard:", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("call the bank", notification().extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens ClipperDialogActivity.
		assertEquals(ClipperDialogActivity.class.getName(),
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theFreeVersionRestoresNoLastClip() {
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("rebootClip", true).commit();
		new SettingsManager(context()).edit().putLastClip("before the reboot").commit();
		assertFalse(((AApplication) context()).isFullVersion());
		// Even with rebootClip set, the free edition reports the setting as off.
		assertFalse(new SettingsManager(context()).getRebootClip());

		Robolectric.setupService(ClipperService.class);
		// So starting the service puts nothing on the clipboard.
		assertFalse(clipboard.hasPrimaryClip());
	}

	@Test
	public void bootKeepsThe24NewestRecentClipsAndStartsWatching() {
		new ClipUtils(context()).addToClip("Kept", "text/plain", "kept", 0);
		// Thirty recents share time 0, so only their insertion order can tell which are newest.
		for (int i = 1; i <= 30; i++) {
			addRecent("recent " + i, "recent " + i, 0);
		}
		((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The notifications were cleared just before, so notification() below reads the one this
		// boot posts.
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		List<String> rows = stored();
		assertEquals(25, rows.size());
		assertEquals("Kept:0", rows.get(0));
		assertEquals("recent 7:-1", rows.get(1));
		// 25 rows are the list clip plus recents 7 to 30: the 30 - 24 = 6 oldest recents are
		// deleted.
		assertEquals("recent 30:-1", rows.get(24));
		assertEquals("Clipboard empty", notification().extras.getString(Notification.EXTRA_TITLE));
		// Boot also starts the watch service.
		assertEquals(ClipperService.class.getName(),
				shadowOf((Application) context()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootInSingleCopyModeWithoutNotificationStartsNothing() {
		copyMode("3");
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("notification", false).commit();
		((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		for (int i = 1; i <= 3; i++) {
			addRecent("recent " + i, "recent " + i, 0);
		}
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		// Boot in mode 3 with the notification off posts nothing and starts no service; the three
		// recents stay.
		assertEquals(3, stored().size());
		assertEquals(0, shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertNull(shadowOf((Application) context()).getNextStartedService());
	}
}
