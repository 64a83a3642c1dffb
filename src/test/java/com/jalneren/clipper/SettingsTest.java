/*
 * Robolectric tests of the settings screen and the app-wide effects of its choices. Each test
 * opens SettingsActivity, or MainActivity for the main menu, and acts on a preference as a user
 * would. It then reads the result back: stored values through SettingsManager, rows from the clip
 * provider, posted notifications, started or stopped services, recorded intents and the backup
 * manager's change count. choose() replays only the listener half of a ListPreference dialog, so a
 * listener that refuses a value leaves it unstored, and the paid-setting test relies on that.
 * nextStarted() consumes one recorded intent per call, so the order of calls matters.
 */
package com.jalneren.clipper;

import static com.jalneren.clipper.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.jalneren.clipper.data.MyBackupAgent;
import com.jalneren.clipper.data.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsTest {

	private SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** What a ListPreference's dialog does with a choice. */
	private static void choose(ListPreference preference, String value) {
		// The change listener runs first and the value is stored only when it returns true; a
		// preference with no listener makes this throw a NullPointerException.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			preference.setValue(value);
		}
	}

	private Intent nextStarted() {
		// Each call takes one intent off the application's recorded queue, so repeated calls
		// return successive starts.
		return shadowOf((Application) context()).getNextStartedActivity();
	}

	@Test
	public void notificationBoxPostsOrClearsTheNotification() {
		SettingsActivity settings = open();
		CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("notification");
		// The box starts checked, matching the stored default.
		assertTrue(box.isChecked());

		// performClick flips the box and stores the new value; the activity must then cancel or
		// post the notification, as the counts of 0 and 1 check.
		box.performClick(settings.getPreferenceScreen());
		assertFalse(new SettingsManager(context()).getNotification());
		assertEquals(0, shadowOf(notifications()).size());

		box.performClick(settings.getPreferenceScreen());
		assertTrue(new SettingsManager(context()).getNotification());
		assertEquals(1, shadowOf(notifications()).size());
	}

	@Test
	public void copyModeRestartsTheRecentListAndTheWatching() {
		ClipUtils clipUtils = new ClipUtils(context());
		// favorite -1 puts "old" in the recent list, while the clip added with 0 is kept outside
		// it and the clipboard holds a third text.
		clipUtils.addToClip("old", "text/plain", "old", -1);
		clipUtils.addToClip("Kept", "text/plain", "kept", 0);
		((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("", "on the clipboard"));
		SettingsActivity settings = open();
		ListPreference copyMode = (ListPreference) settings.findPreference("copyMode");

		// Mode 2 must clear the recent list and refill it from the clipboard alone: exactly one
		// row with the clipboard text, "old" gone, and the watching service started.
		choose(copyMode, "2");
		assertEquals(2, new SettingsManager(context()).getCopyMode());
		Cursor recent = context().getContentResolver().query(Clip.CONTENT_URI, null, "favorite=-1", null, null);
		assertTrue(recent.moveToFirst());
		assertEquals("on the clipboard", recent.getString(recent.getColumnIndex(Clip.CONTENT_COLUMN)));
		assertEquals(1, recent.getCount());
		recent.close();
		assertEquals(ClipperService.class.getName(),
				shadowOf((Application) context()).getNextStartedService().getComponent().getClassName());

		// Mode 3 stops that same service.
		choose(copyMode, "3");
		assertEquals(3, new SettingsManager(context()).getCopyMode());
		assertEquals(ClipperService.class.getName(),
				shadowOf((Application) context()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void paidSettingsOfferTheUpgradeAndKeepTheirValues() {
		SettingsActivity settings = open();
		ListPreference colorMode = (ListPreference) settings.findPreference("colorMode");
		// The listener refuses the paid colour choice: an upgrade dialog appears and the stored
		// colour mode stays 0.
		choose(colorMode, "2");
		AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context().getString(R.string.color_upgrade_message), shadowOf(buy).getMessage().toString());
		assertEquals(0, new SettingsManager(context()).getColorMode());
		// Declining closes only the dialog; the settings screen stays open.
		buy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(buy.isShowing());
		assertFalse(settings.isFinishing());

		CheckBoxPreference rebootClip = (CheckBoxPreference) settings.findPreference("rebootClip");
		// A paid checkbox also shows an upgrade dialog, and the box is set back to unchecked with
		// false stored.
		rebootClip.performClick(settings.getPreferenceScreen());
		buy = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context().getString(R.string.set_boot_upgrade_message), shadowOf(buy).getMessage().toString());
		assertFalse(rebootClip.isChecked());
		assertFalse(new SettingsManager(context()).getRebootClip());

		// Accepting starts a VIEW intent whose data is the unlocker package link.
		buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(AApplication.getUnlockerPackageLink(), store.getDataString());
	}

	@Test
	public void linksMailAndUp() {
		SettingsActivity settings = open();
		// This preference starts a VIEW intent to a store search rather than opening anything
		// inside the app.
		settings.findPreference("moreApplications").performClick(settings.getPreferenceScreen());
		Intent more = nextStarted();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString().startsWith("http://market.android.com/search?q=pub:"));

		Preference email = settings.findPreference("email");
		// The email preference holds a fixed mailto intent whose subject carries the app name and
		// version.
		assertEquals("mailto:support@publisher.example?subject=Clipper Phone 1.0", email.getIntent().getDataString());

		// Up goes to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity in the
		// task is brought back instead of a new one stacked on top.
		settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent up = nextStarted();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void upgradeAndFeedbackFromTheMainMenu() {
		// Stored before MainActivity is built, so its setup reads hints as off.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("hints", false).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_upgrade);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(AApplication.getUnlockerPackageLink(), store.getDataString());

		shadowOf(main).clickMenuItem(R.id.menu_feedback);
		Intent feedback = shadowOf(main).getNextStartedActivity();
		// Feedback starts a SENDTO intent with a mailto address and a subject extra.
		assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
		assertEquals("mailto", feedback.getData().getScheme());
		assertEquals("ClipIT Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void changesFlagABackupAndTheFreeAgentBacksUpNothing() throws Exception {
		// The manifest names MyBackupAgent as the app's backup agent.
		assertEquals(MyBackupAgent.class.getName(), context().getPackageManager()
				.getApplicationInfo(context().getPackageName(), 0).backupAgentName);
		BackupManager backup = new BackupManager(context());
		// Counting from a baseline measures only this test's changes: one committed settings edit
		// and one added clip must each add exactly one dataChanged call.
		int before = shadowOf(backup).getDataChangedCount();
		new SettingsManager(context()).edit().putSortMode(1).commit();
		assertEquals(before + 1, shadowOf(backup).getDataChangedCount());
		new ClipUtils(context()).addToClip("Milk", "text/plain", "milk", 0);
		assertEquals(before + 2, shadowOf(backup).getDataChangedCount());

		// attach and onCreate prepare the agent as the system would before a backup.
		MyBackupAgent agent = new MyBackupAgent();
		agent.attach(context());
		agent.onCreate();
		// The free version writes nothing: with no place to write to, a full backup would fail.
		agent.onBackup(null, null, null);
	}
}
