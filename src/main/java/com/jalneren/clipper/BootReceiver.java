/*
 * When boot completes, trims the recent-clip history, restores the ongoing clipboard notification
 * if it is enabled, and starts ClipperService unless copy mode is ACTION_MODE_NONE.
 */
package com.jalneren.clipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalneren.clipper.data.SettingsManager;

public class BootReceiver extends BroadcastReceiver {
  private final String BOOT_COMPLETE = "android.intent.action.BOOT_COMPLETED";
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(BOOT_COMPLETE)) {
      
      SettingsManager settings = new SettingsManager(context);
      ClipUtils clipUtils = new ClipUtils(context);
      // Passing false keeps the newest recentClipLength (24) recent clips and deletes older ones;
      // favorites are left untouched.
      clipUtils.removeRecentClips(false);
      if (settings.getNotification()) {
        clipUtils.setNotification(true);
      }
        if (settings.getCopyMode() != ClipUtils.ACTION_MODE_NONE) {
          Intent startService = new Intent(context, ClipperService.class);
          context.startService(startService);
        }
    }
  }

}
