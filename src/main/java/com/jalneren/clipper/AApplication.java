/*
 * Application subclass that decides whether the paid full version is unlocked, and restores the
 * clipboard notification at startup. checkFullVersion caches its answer in isFullVersion. It first
 * compares a string in the companion unlock package's default preferences with key. If that fails,
 * it either starts a broadcast handshake (doUnlockIntent, answered through unlockFullVersion) or
 * scans that package's preference XML file directly. Once the flag is true, later checks return it
 * without further work, while a locked result clears the reboot-clip setting. Static helpers
 * expose the upgrade link and show a purchase dialog.
 */
package com.jalneren.clipper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jalneren.clipper.data.SettingsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class AApplication extends Application {
  /**
   * Cached unlock state, set to true by checkFullVersion or unlockFullVersion; no code here sets
   * it back to false.
   */
  private boolean isFullVersion = false;
  private final static String unlockPackageName = "com.jalneren.clipper.unlock";
  private static String upgradeLink = String.format("http://market.android.com/details?id=%s", unlockPackageName);
  private static String key = "UNLOCK_KEY_PLACEHOLDER";
  private static final String UNLOCK_PRIVATE_KEY = "UNLOCK_PRIVATE_KEY_PLACEHOLDER";
  private static final String UNLOCK_PREFS_KEY = "key";
  private static final String UNLOCK_PREFS_CLEAR_ME = "clear_me";

  /**
   * Shared static object for synchronized blocks; an empty array is a cheap object that can serve
   * as a monitor.
   */
  public final static Object[] sSqliteDataLock = new Object[0];

  private BroadcastReceiver unlockReceiver;

  public static boolean FORCE_DEBUG = false;
  /**
   * True in debug builds, or when FORCE_DEBUG has been set at runtime.
   */
  public static boolean isDebug() {
    return BuildConfig.DEBUG || FORCE_DEBUG;
  }

  public static boolean isGTV(Context context) {
    return context.getPackageManager().hasSystemFeature("com.google.android.tv");
  }


  @Override
  public void onCreate() {
    super.onCreate();
    // Refreshes the cache and, if the preference check fails, starts the broadcast handshake, so
    // the flag may only become true later when the reply arrives.
    isFullVersion = checkFullVersion(true, true);
    SettingsManager settings = new SettingsManager(this);
    if (settings.getNotification()) {
      ClipUtils clipUtils = new ClipUtils(this);
      clipUtils.setNotification(true);
    }
  }

  // Looks up the unlock key in the unlocker app's preferences
  private boolean checkFullVersion(boolean refreshCacheIfFalse, boolean doAPICallIfStillFalse) {
    // The cached flag is returned unchanged when it is already true or refreshCacheIfFalse is
    // false; only otherwise is the unlock package consulted.
    boolean returnVal = isFullVersion;
    if (!isFullVersion && refreshCacheIfFalse) {
      Context fullVersionContext = null;
      SharedPreferences fullVersionPrefs = null;

      try {
        // Throws NameNotFoundException when the unlock package is not installed; the empty catch
        // below then leaves the flag false.
        fullVersionContext = createPackageContext(unlockPackageName, 0);
        fullVersionPrefs = PreferenceManager.getDefaultSharedPreferences(fullVersionContext);
        isFullVersion = fullVersionPrefs.getString(UNLOCK_PREFS_KEY, "0").equals(key);
        if (!isFullVersion) { 
          // With doAPICallIfStillFalse the answer comes later through the broadcast reply, so this
          // call still returns false; without it, the raw preference XML file is searched instead.
          if (doAPICallIfStillFalse) {
            doUnlockIntent(fullVersionContext);
          } else {
            // find the file
            File unlockerPrefs = new File(fullVersionContext.getFilesDir()+"/../shared_prefs/"+unlockPackageName+"_preferences.xml");
            if (unlockerPrefs.canRead()) {
              StringBuffer fileData = new StringBuffer(1000);
              BufferedReader reader = new BufferedReader(new FileReader(unlockerPrefs));
              char[] buf = new char[1024];
              int numRead=0;
              // Reads in 1024-char chunks and appends only the numRead chars of each, so a short
              // final read adds no leftover characters.
              while((numRead=reader.read(buf)) != -1){
                  String readData = String.valueOf(buf, 0, numRead);
                  fileData.append(readData);
                  buf = new char[1024];
              }
              reader.close(); 
              
              // Matches only the exact serialized text of a string element named key whose text
              // equals key; different spacing or escaping in the file would not match.
              if (fileData.toString().contains(String.format("<string name=\"%s\">%s</string>", UNLOCK_PREFS_KEY, key))) {
                isFullVersion = true;
              }
            }
          }
        }
        // When the unlocker has set clear_me, the handshake runs again even though the version is
        // already unlocked.
        if (isFullVersion && fullVersionPrefs.getBoolean(UNLOCK_PREFS_CLEAR_ME, false)) {
          doUnlockIntent(fullVersionContext);
        }
      } catch (PackageManager.NameNotFoundException e) {

      } catch (FileNotFoundException e) {

      } catch (IOException e) {
        
      }
      // A locked result removes the reboot clip entry from the settings.
      if (!isFullVersion) {
        SettingsManager settings = new SettingsManager(this);
        settings.edit().removeRebootClip().commit();        
      }
      returnVal = isFullVersion;
    }
    return returnVal;
  }

  /**
   * Registers the reply receiver before broadcasting, so it is listening before any reply is sent.
   * The request is restricted to the unlock package and carries UNLOCK_PRIVATE_KEY under the "key"
   * extra.
   */
  private void doUnlockIntent(Context fullVersionContext) {
    IntentFilter callbackFilter = new IntentFilter();
    callbackFilter.addAction("com.jalneren.clipper.unlock");
    unlockReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent data) {
        unlockFullVersion(data.getStringExtra("key"));
      }
    };
    registerReceiver(unlockReceiver, callbackFilter);

    Intent unlockIntent = new Intent();
    unlockIntent.setPackage("com.jalneren.clipper.unlock");
    unlockIntent.setAction("com.jalneren.unlocker.action.Unlock");
    unlockIntent.putExtra(UNLOCK_PREFS_KEY, UNLOCK_PRIVATE_KEY);
    List<ResolveInfo> unlockerReceivers = getPackageManager().queryBroadcastReceivers(unlockIntent, 0);
    // Broadcasts only when some receiver in the unlock package matches this intent.
    if (unlockerReceivers.size() > 0) {
      sendBroadcast(unlockIntent);
    }
  }

  public boolean isFullVersion() {
    // Public check: refreshes the cache but never starts the broadcast handshake, falling back to
    // the file scan instead.
    return checkFullVersion(true, false);
  }

  private boolean unlockFullVersion(String akey) {
    // The flag only moves from false to true, and only when the reply's key equals key; the
    // receiver is unregistered whatever the reply says.
    if (!isFullVersion && key.equals(akey)) {
      isFullVersion = true;
    }
    if (unlockReceiver != null) {
      unregisterReceiver(unlockReceiver);
    }
    return isFullVersion;
  }

  public static String getUnlockerPackageLink() {
    return upgradeLink;
  }

  /**
   * Builds and shows the purchase dialog with message stringId. Buy opens the unlock package's
   * store page through ACTION_VIEW, and with kill set either button also finishes the activity.
   */
  public static AlertDialog showBuyDialog(final Activity activity, final boolean kill, final int stringId) {
    AlertDialog buyDialog  = new AlertDialog.Builder(activity)
    .setIcon(R.drawable.ic_menu_bag_apps)
    .setTitle(R.string.upgrade_title)
    .setMessage(stringId)
    .setPositiveButton("Buy", new DialogInterface.OnClickListener(){
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Uri uriUrl = Uri.parse(AApplication.getUnlockerPackageLink());
        if (uriUrl == null) {
          if (kill) {
            activity.finish();
          }
        } else {
          Intent launchBrowser = new Intent();
          launchBrowser.setAction(Intent.ACTION_VIEW).setData(uriUrl);
          activity.startActivity(launchBrowser);
          if (kill) {
            activity.finish();
          }
        }
      }
    })
    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (kill) {
          activity.finish();
        }
      }
    }).show();
    return buyDialog;
  }
}
