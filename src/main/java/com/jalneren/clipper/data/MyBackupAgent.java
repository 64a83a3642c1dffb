/*
 * Backs up the app's default shared preferences and, in the full version, the SQLite database
 * file. onCreate records the full-version flag and registers the helpers. onBackup and onRestore
 * do nothing unless that flag is set, so in other versions nothing is backed up or restored,
 * preferences included. When they run, they hold the shared SQLite lock so the database cannot be
 * closed mid-copy.
 */
package com.jalneren.clipper.data;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.jalneren.clipper.AApplication;

import java.io.IOException;

public class MyBackupAgent extends BackupAgentHelper {
	private String PREFS;
	private static final String SQLITE_DATA_DB = DatabaseHelper.GetDbFileRelToFilesDir();

	// Keys used within the BackupAgentHelper implementation to
	// identify each helper's data.
	private static final String FILES_BACKUP_KEY = "myfiles";

	private static final String SHARED_PREFERENCES_DATA_KEY = "sharedpreferencesdata";

	// Flag for paid app (initiated in onCreate and used in onBackup & onRestore)
	private boolean isFullVersion = false;

	// Notifies the backup manager that the app's data has changed.
	public static void dataChanged(Context context) {
		// Asks the backup service to schedule a backup of this package; the agent's onBackup runs
		// later, not inside this call.
		BackupManager bmgr = new BackupManager(context);
		bmgr.dataChanged();
	}

	@Override
	public void onCreate() {
		// The cast assumes the application object is an AApplication.
		AApplication thisApp = ((AApplication) this.getApplicationContext());
		if (thisApp != null) {
			isFullVersion = thisApp.isFullVersion();
			// This is the file name PreferenceManager uses for default shared preferences: the
			// package name plus "_preferences".
			PREFS = getPackageName() + "_preferences";
			SharedPreferencesBackupHelper shelper = new SharedPreferencesBackupHelper(this, PREFS);
			addHelper(SHARED_PREFERENCES_DATA_KEY, shelper);

			if (isFullVersion) {
				FileBackupHelper fhelper = new FileBackupHelper(this, SQLITE_DATA_DB);
				addHelper(FILES_BACKUP_KEY, fhelper);
			}
		}
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
		if (isFullVersion) {
			synchronized (AApplication.sSqliteDataLock) {
				super.onBackup(oldState, data, newState);
			}
		}

	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		if (isFullVersion) {
			synchronized (AApplication.sSqliteDataLock) {
				super.onRestore(data, appVersionCode, newState);
			}
			// Opening for writing runs onCreate if no database exists yet. Closing then goes
			// through DatabaseHelper.close, which flags a new backup and refreshes the widget with
			// the restored data.
			DatabaseHelper dbHelper = new DatabaseHelper(this);
			dbHelper.getWritableDatabase();
			dbHelper.close();
		}

	}

}
