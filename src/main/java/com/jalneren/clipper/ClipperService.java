package com.jalneren.clipper;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.jalneren.clipper.data.SettingsManager;

/**
 * Background service that watches the clipboard and records new clips.
 */
public class ClipperService extends Service
{	
	/** binder */
	private final IBinder mBinder = new LocalBinder();

	private ClipboardManager mClipManager;
	private ClipData mClipData;
	private ClipData.Item mClipDataItem;
	private ClipUtils mClipUtils;

	private SettingsManager settings;
	
	private final String TAG = "ClipperService";
	
	@Override
	public void onCreate() 
	{
		mClipUtils = new ClipUtils(this);

		settings = new SettingsManager(this);

		mClipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Registered before setLastClip, so a restored clip also reaches mClipListener.
		mClipManager.addPrimaryClipChangedListener(mClipListener);
		
		// restore the last clip to the clipboard if enabled
		setLastClip();
		
		super.onCreate();
	}

	@Override
	public void onDestroy() 
	{	
		// unregister the listener
		mClipManager.removePrimaryClipChangedListener(mClipListener);
		
		mClipUtils = null;

		super.onDestroy();
	}

	/**
	 * Returns the clipboard manager that's used in this service, 
	 * other components that binds to this service will be able 
	 * to access the same mClipboardManager that's used here
	 * @return instance of ClipboardManager
	 */
	public ClipboardManager getClipboardManager()
	{
		return mClipManager;
	}
	
	/**
	 * Returns the ClipUtils, see getClipboardManager() 
	 * for details about this setup
	 * @return instance of ClipUtils 
	 */
	public ClipUtils getClipUtils()
	{
		return mClipUtils;
	}

	@Override
	public IBinder onBind(Intent intent) 
	{	
		return mBinder;
	}
	
	public class LocalBinder extends Binder
	{
		/**
		 * Hands out the object itself, which works only for clients in the same process.
		 */
		ClipperService getService()
		{
			// return this instance of the ClipperService so clients can
			// call public methods
			return ClipperService.this;
		}
	}
	
	/* 
	 * Records new clipboard content whenever the primary clip changes
	 */
	private ClipboardManager.OnPrimaryClipChangedListener mClipListener = new ClipboardManager.OnPrimaryClipChangedListener()
	{
	
		@Override
		public void onPrimaryClipChanged()
		{
			mClipData = mClipManager.getPrimaryClip();
			if(mClipData != null)
			{
				// Only the first item and its first MIME type are read; the other items of a
				// multi-item clip are ignored.
				mClipDataItem = mClipData.getItemAt(0);
				// coerceToText gives a string for URI or intent items too, so every item can be
				// stored as text.
				String content = mClipDataItem.coerceToText(ClipperService.this).toString();
				String type = mClipData.getDescription().getMimeType(0);

				// Known content is not recorded again, but the notification update below still
				// runs.
				if (!mClipUtils.hasClipContent(content)) 
				{
					// get default copy mode
					int copyMode = settings.getCopyMode();
					
					// get the name of the clip/label
					String name = mClipUtils.getClipNameFromContent(content);
					
					// While the popup or main screen is in front, nothing is recorded from here.
					if(!PopupActivity.isActive && !MainActivity.isActive)
					{
						// add content to clip but only if not active
						mClipUtils.addToClip(name,type,content, -1);
					}
					
					// check copy mode
					switch (copyMode)
					{
					// Send content to Popup screen
					case ClipUtils.ACTION_MODE_PROMPT:		
							// start popup activity but only if not active
							if(!PopupActivity.isActive && !MainActivity.isActive)
							{
								startPopupActivity(content, type, name);
							
							}
							break;
	
					// Send contents directly to clip list
					case ClipUtils.ACTION_MODE_COPY:		
							// add content to clip (without showing popup) but only if not active
							if(!PopupActivity.isActive && !MainActivity.isActive)
							{
								mClipUtils.addToClip(name,type,content, 0);
							}
							break;
	
					}
				}
				// Runs for every non-null clip, including content that is already known.
				mClipUtils.setNotification(false);
				Log.d(TAG, "ClipData.Item coerceToText(): " + mClipDataItem.coerceToText(ClipperService.this));
				Log.d(TAG, "ClipDataDescription getMimeType() :" + mClipData.getDescription().getMimeType(0));
			}
		}
		
	};
	
	/*
	 * Puts the last recorded clip back on the clipboard when restoring
	 * the last clip on reboot is enabled.
	 */
	private void setLastClip() 
	{

		// restore last clip on reboot capability
		if (settings.getRebootClip())
		{
			String lastClip = settings.getLastClip();

			// only start if content is not empty
			if (!TextUtils.isEmpty(lastClip)) 
			{
				ClipData.Item clipItem = new ClipData.Item(lastClip);
				// Restored as plain text under a fixed label, whatever type the clip had when it
				// was saved.
				ClipData clipData = new ClipData("last clip",
						new String[] { "text/plain" }, clipItem);
				mClipManager.setPrimaryClip(clipData);
			}
		}
	
	}
	
	private void startPopupActivity(String content, String type, String name)
	{
		// The check is repeated because it is read again at call time and may have changed.
		if (!PopupActivity.isActive && !MainActivity.isActive)
		{
			Intent i = new Intent(this, PopupActivity.class);
	
			/**
			 * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS - the new activity is not
			 * kept in the list of recently launched activities.
			 * 
			 * FLAG_ACTIVITY_MULTIPLE_TASK - always start the activity in a
			 * new task, together with FLAG_ACTIVITY_NEW_TASK.
			 * 
			 * FLAG_ACTIVITY_NEW_TASK - required to start an activity from
			 * a service.
			 */
			i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("type", type);
			i.putExtra("content", content);
			// Without a name the "label" extra is left out, so readers get their default value.
			if (name != null) {
				i.putExtra("label", name);
			}
			startActivity(i);
	
		}
	}
	
}
