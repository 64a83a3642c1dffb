/*
 * Builds the settings screen from the preferences XML and attaches listeners that act on each
 * change. Toggling notifications shows or clears the notification, and changing the copy mode
 * starts or stops ClipperService. In the free version, the boot and color preferences open a
 * purchase dialog and reject the change. Leaving the screen tells the backup agent that data
 * changed.
 */
package com.jalneren.clipper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.jalneren.clipper.data.MyBackupAgent;
import com.jalneren.clipper.data.SettingsManager;
import com.jalneren.clipper.widget.StackWidgetProvider;

public class SettingsActivity extends PreferenceActivity {
	private static String publisherLink = "http://market.android.com/search?q=pub:%22Example%20Publisher%22";
	private ClipUtils mClipUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayUseLogoEnabled(true);

		mClipUtils = new ClipUtils(this);
		// Read once here, so the listeners chosen below stay fixed for the life of this activity.
		boolean isFullVersion = ((AApplication) getApplicationContext()).isFullVersion();
		
		final CheckBoxPreference notification = (CheckBoxPreference) findPreference("notification");
		notification.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			// The checkbox has already toggled and saved its value before this listener runs, so
			// the setting read here is the new state. Returning false lets normal click handling
			// continue.
			public boolean onPreferenceClick(Preference preference) {
				Context context = preference.getContext();
				SettingsManager mSettingsManager = new SettingsManager(context);
				boolean isChecked = mSettingsManager.getNotification();
				if (!isChecked) {
					mClipUtils.clearNotification();
				} else {
					mClipUtils.setNotification(true);
				}
				return false;
			}
		});
		
		final CheckBoxPreference rebootClip = (CheckBoxPreference) findPreference("rebootClip");
		if(!isFullVersion) {
			final Activity activity = this;
			rebootClip.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Returning false rejects the change, so the stored value stays as it was in
					// the free version.
					AApplication.showBuyDialog(activity, false, R.string.set_boot_upgrade_message);
					return false;
				}
			});
		}

		final ListPreference actionMode = (ListPreference) findPreference("copyMode");
		actionMode.setEntries(R.array.copy_action_list);
		actionMode.setEntryValues(R.array.copy_action_list_values);
		actionMode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Intent serviceIntent = new Intent(SettingsActivity.this, ClipperService.class);
				// The entry values from copy_action_list_values arrive as strings, so they are
				// parsed to match the ClipUtils mode constants.
				int copyMode = Integer.parseInt(newValue.toString());
				// modes 0-2 keep the clipboard service running, mode 3 stops it
				switch (copyMode) {
				case ClipUtils.ACTION_MODE_PROMPT:
				case ClipUtils.ACTION_MODE_COPY:
				case ClipUtils.ACTION_MODE_RECENT:
					// Before the service restarts, recent clips are cleared and the current
					// clipboard text is saved as a clip with -1 as the last argument, so the list
					// reflects what is on the clipboard now.
					mClipUtils.removeRecentClips(true);
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = clipboard.getPrimaryClip();
					// The primary clip can be null when the clipboard is empty; in that case only
					// the service is started.
					if (mClipData != null) {
						Item mClipDataItem = mClipData.getItemAt(0);
						String mCurrentContent = mClipDataItem.coerceToText(SettingsActivity.this).toString();
						String mCurrentMimeType = mClipData.getDescription().getMimeType(0);
						mClipUtils.addToClip(mClipUtils.getClipNameFromContent(mCurrentContent), mCurrentMimeType, mCurrentContent, -1);
					}
					startService(serviceIntent);
					break;
				case ClipUtils.ACTION_MODE_NONE:
					stopService(serviceIntent);
					break;
				// Unknown values are still accepted, but they neither start nor stop the service.
				default:
					break;
				}
				// Returning true lets the preference save the new copy mode.
				return true;
			}
		});
		
		final ListPreference colorMode = (ListPreference) findPreference("colorMode");
		colorMode.setEntries(R.array.color_list);
		colorMode.setEntryValues(R.array.color_list_values);
		if(!isFullVersion) {
			final Activity activity = this;
			colorMode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					AApplication.showBuyDialog(activity, false, R.string.color_upgrade_message);
					return false;
				}
			});
		}else{
			colorMode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Refreshes the stack widget so it redraws with the newly chosen color.
					StackWidgetProvider.NotifyDataChanged(SettingsActivity.this);
					return true;
				}
			});
		}

		PreferenceScreen moreApplications = (PreferenceScreen) findPreference("moreApplications");
		moreApplications.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri data = Uri.parse(publisherLink);
				intent.setData(data);
				startActivity(intent);
				return false;
			}
		});
		String deviceName = getString(R.string.app_name);
		// Masking keeps only the size bits of screenLayout, so only an extra-large screen gets the
		// " Tablet" suffix and all other sizes get " Phone".
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			deviceName += " Tablet";
		}else{
			deviceName += " Phone";
		}
		String versionName = "";
		String email = "support@publisher.example";
		PreferenceScreen emailThisDeveloper = (PreferenceScreen) findPreference("email");
		try {
			// If the package lookup fails, versionName stays empty and the mail subject holds only
			// the device name.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.parse("mailto:" + email + "?subject=" + deviceName + " " + versionName);
		// mailto intent with the app name and version as subject
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Attaching an intent makes the preference launch the mail app itself when tapped, with no
		// click listener needed.
		emailThisDeveloper.setIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Called on every stop, so settings changed on this screen are queued for backup.
		MyBackupAgent.dataChanged(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean stop = false;
		switch (item.getItemId()) { 
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity in the task instead of stacking a new
			// one on top of this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			stop = true;
			break;
		}
		if (stop) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
