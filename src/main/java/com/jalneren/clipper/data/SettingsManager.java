/*
 * Reads and writes app settings split across two preference files. The last-clip key and
 * per-widget list keys go to the private "PreferencesCache" file, and every other key goes to the
 * default shared preferences. Each file is loaded on first use and reused by this instance. Writes
 * go through an Editor that batches edits per file and, on commit, writes each file it touched,
 * flagging a backup only when the default file changed. Copy and color modes are stored as strings
 * and parsed to ints; the other settings are ints or booleans.
 */
package com.jalneren.clipper.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsManager {
	public static final String PREFS_SORT_MODE = "sortMode";
	public static final String PREFS_SELECTION_MODE = "selectionMode";
	public static final String PREFS_VIEW_MODE = "viewMode";
	public static final String PREFS_VIEW_DIALOG_MODE = "viewDialogMode";
	public static final String PREFS_COPY_MODE = "copyMode";
	public static final String PREFS_COLOR_MODE = "colorMode";
	public static final String PREFS_REBOOT_CLIP = "rebootClip";
	public static final String PREFS_NOTIFICATION = "notification";

	public static final String PREFC_LAST_CLIP = "lastClip";

	/**
	 * MyBackupAgent registers only the default preferences file, so values kept in this cache file
	 * are not backed up.
	 */
	private static final String PREFERENCE_CACHE = "PreferencesCache";
	public static final String PREFC_APP_WIDGET_LIST = "appWidgetList";

	private SharedPreferences tempPreferences = null;
	private SharedPreferences defPreferences = null;

	private Context context;

	public SettingsManager(Context context) {
		this.context = context;
	}

	private SharedPreferences getTempPreferences() {
		if (null == tempPreferences) {
			tempPreferences = context.getSharedPreferences(PREFERENCE_CACHE, Context.MODE_PRIVATE);
		}

		return tempPreferences;
	}

	private SharedPreferences getDefaultPreferences() {
		if (null == defPreferences) {
			defPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}

		return defPreferences;
	}

	private SharedPreferences getCorrectSharedPreferences(String key) {
		// lastClip must match exactly, but appWidgetList only has to appear in the key, so keys
		// with a widget id appended, such as "appWidgetList7", also go to the cache file. Reads
		// and writes must route the same key to the same file, or a saved value will not be found.
		if (key.equals(SettingsManager.PREFC_LAST_CLIP) || key.contains(SettingsManager.PREFC_APP_WIDGET_LIST)) {
			return getTempPreferences();
		} else {
			return getDefaultPreferences();
		}
	}

	public int getSortMode() {
		return getInt(PREFS_SORT_MODE, 0);
	}

	public int getSelectionMode() {
		return getInt(PREFS_SELECTION_MODE, 0);
	}

	public int getViewMode() {
		return getInt(PREFS_VIEW_MODE, 0);
	}

	public int getCopyMode() {
		// The value is stored as a string; anything non-numeric makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(getString(PREFS_COPY_MODE, "0"));
	}

	public int getColorMode() {
		return Integer.parseInt(getString(PREFS_COLOR_MODE, "0"));
	}

	public int getDialogViewMode() {
		return getInt(PREFS_VIEW_DIALOG_MODE, 0);
	}

	public boolean getRebootClip() {
		return getBoolean(PREFS_REBOOT_CLIP, false);
	}

	public boolean getNotification() {
		return getBoolean(PREFS_NOTIFICATION, true);
	}

	public String getLastClip() {
		return getString(PREFC_LAST_CLIP, null);
	}

	/**
	 * Returns the stored list value for one widget, falling back to a legacy default. If
	 * "appWidgetList"+id is absent, the result is 1 when the older "appWidgetFavorite" boolean in
	 * the default preferences is true, else 0. For example, widget 7 with nothing saved and
	 * appWidgetFavorite true returns 1.
	 */
	public int getAppWidgetList(int appWidgetId) {

		int legacyVal = 0;
		boolean val = getBoolean("appWidgetFavorite", false);
		if (val)
			legacyVal = 1;
		return getInt(PREFC_APP_WIDGET_LIST + appWidgetId, legacyVal);
	}

	private int getInt(String key, int defValue) {
		SharedPreferences pref = getCorrectSharedPreferences(key);
		return pref.getInt(key, defValue);
	}

	@SuppressWarnings("unused")
	private long getLong(String key, int defValue) {
		SharedPreferences pref = getCorrectSharedPreferences(key);
		return pref.getLong(key, defValue);
	}

	private String getString(String key, String defValue) {
		SharedPreferences pref = getCorrectSharedPreferences(key);
		return pref.getString(key, defValue);
	}

	private boolean getBoolean(String key, boolean defValue) {
		SharedPreferences pref = getCorrectSharedPreferences(key);
		return pref.getBoolean(key, defValue);
	}

	public Editor edit() {
		return new Editor(this);
	}

	/**
	 * Holds up to two SharedPreferences editors, each created on first use. Nothing is written
	 * until commit.
	 */
	public class Editor {
		private SharedPreferences.Editor defaultEditor = null;
		private SharedPreferences.Editor tempEditor = null;
		private SettingsManager settings;

		public Editor(SettingsManager settings) {
			this.settings = settings;
		}

		private SharedPreferences.Editor getDefaultEditor() {
			if (null == defaultEditor) {
				defaultEditor = settings.getDefaultPreferences().edit();
			}

			return defaultEditor;
		}

		private SharedPreferences.Editor getTempEditor() {
			if (null == tempEditor) {
				tempEditor = settings.getTempPreferences().edit();
			}

			return tempEditor;
		}

		/**
		 * Commits the default file first, then the cache file. The result is true only if every
		 * touched file committed, and is true when nothing was edited. The backup is flagged after
		 * the default commit whatever its result; edits only to the cache file flag no backup.
		 */
		public boolean commit() {
			boolean ret = true;
			if (defaultEditor != null) {
				ret &= defaultEditor.commit();
				MyBackupAgent.dataChanged(context);

			}
			if (tempEditor != null) {
				ret &= tempEditor.commit();
			}

			return ret;
		}

		public Editor putViewMode(int viewMode) {
			getDefaultEditor().putInt(PREFS_VIEW_MODE, viewMode);
			return this;
		}

		public Editor putSelectionMode(int selectionMode) {
			getDefaultEditor().putInt(PREFS_SELECTION_MODE, selectionMode);
			return this;
		}

		public Editor putViewDialogMode(int viewMode) {
			getDefaultEditor().putInt(PREFS_VIEW_DIALOG_MODE, viewMode);
			return this;
		}

		public Editor putSortMode(int sortMode) {
			getDefaultEditor().putInt(PREFS_SORT_MODE, sortMode);
			return this;
		}

		public Editor putLastClip(String value) {
			// Goes to the cache editor, matching the routing getLastClip uses to read this key.
			getTempEditor().putString(PREFC_LAST_CLIP, value);
			return this;
		}

		public Editor removeCopyMode() {
			// After removal, getCopyMode reads back the "0" default.
			getDefaultEditor().remove(PREFS_COPY_MODE);
			return this;
		}

		public Editor removeRebootClip() {
			getDefaultEditor().remove(PREFS_REBOOT_CLIP);
			return this;
		}

		public Editor putAppWidgetFavorite(int appWidgetId, int addedFavOrRecent) {
			// Writes the key appWidgetList plus the widget id, for example "appWidgetList7" for id
			// 7. The routing sends it to the cache file, where getAppWidgetList reads it.
			getTempEditor().putInt(PREFC_APP_WIDGET_LIST + appWidgetId, addedFavOrRecent);
			return this;
		}

	}

}
