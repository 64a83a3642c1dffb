/*
 * Shows the clip list screen. Three action bar tabs (All Clips, Favorites, Recent) and a search
 * view all go through updateContent to the ContentFragment found in the layout. On create it may
 * open the guided tour, builds its own ClipUtils and SettingsManager, sets up the tabs and then
 * starts ClipperService when the stored copy mode calls for it. Menu items and dialogs open other
 * screens, change the sort mode, and empty or clear clips. The view mode and sort mode are
 * committed to SettingsManager before the fragment is asked to reload.
 */
package com.jalneren.clipper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import com.jalneren.clipper.data.SettingsManager;
import com.jalneren.clipper.guidedtour.GuidedTourActivity;

public class MainActivity extends Activity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener, ActionBar.TabListener{
	public final static String TAG = "ClipIT";

	/**
	 * These ids are passed to showDialog and matched in onCreateDialog, so each must be distinct.
	 */
	private final int DIALOG_SORT = 1;
	private final int DIALOG_EMPTY = 2;
	private final int DIALOG_CLEAR_RECENT = 3;
	/**
	 * Set true in onStart and false in onStop, so any code reading this static flag sees whether
	 * this screen is between those two calls.
	 */
	public static boolean isActive = false;

	private ClipperService mBoundService;
	/**
	 * Read from the application on every onStart; when true, onPrepareOptionsMenu hides the
	 * upgrade item.
	 */
	private boolean isFullVersion = false;
	/**
	 * Cleared while setupActionBar adds the tabs, so onTabSelected ignores any selection fired
	 * during that setup.
	 */
	private boolean mAllowTabListener = true;

	/**
	 * doUnbindService unbinds only when this is true, and onServiceDisconnected clears it.
	 */
	private boolean mIsBound;
	private ClipUtils mClipUtils;
	private ContentFragment mContentFrag;
	private SearchView mSearchView;
	private ActionBar mActionBar;
	private SettingsManager settings;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service runs in our own process, so its IBinder can be
			// cast to the concrete binder class and accessed directly.
			mBoundService = ((ClipperService.LocalBinder)service).getService();
			// Once connected, the service's ClipUtils replaces the one built in onCreate, so later
			// menu and dialog actions go through the service's instance.
			initClipUtils(mBoundService.getClipUtils());
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
			// With the flag cleared, doUnbindService skips unbindService after the connection is
			// lost.
			mIsBound = false;
		}
	};

	/**
	 * Saves the chosen list position as the view mode and commits it before the fragment's running
	 * cursor loader is stopped and a reload is requested. Returning false reports the event as not
	 * handled.
	 */
	private ActionBar.OnNavigationListener mNavigationListener = new ActionBar.OnNavigationListener() {
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			settings.edit()
			.putViewMode(itemPosition)
			.commit();
			mContentFrag.stopCursorLoader();
			mContentFrag.updateFragmentContent();
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Check if should show hints
		boolean showWelcome = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("hints", true);
		// The hints preference defaults to true, so the tour is launched unless that preference
		// has been set false.
		if(showWelcome) {
			startActivityForResult(new Intent(this, GuidedTourActivity.class), 300);
		}

		mClipUtils = new ClipUtils(this);
		settings = new SettingsManager(this);
		mContentFrag = (ContentFragment) getFragmentManager().findFragmentById(R.id.frag_content);

		// Settings must be assigned before doBindService, because startServiceForCopyMode reads
		// the copy mode from them.
		setupActionBar();
		doBindService();
		
		// Runs after setupActionBar has re-enabled the tab listener, so restoring the tab saved
		// under "index" also goes through onTabSelected and reloads the fragment.
		if(savedInstanceState != null) {
			getActionBar().setSelectedNavigationItem(savedInstanceState.getInt("index"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", getActionBar().getSelectedNavigationIndex());
	}

	@Override
	protected void onStart() {
		isActive = true;
		isFullVersion = ((AApplication) getApplication()).isFullVersion();
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Rebuilds the fragment for the selected tab each time the screen resumes, for example
		// after returning from the add popup or settings.
		updateContent(mActionBar.getSelectedTab().getPosition());
		super.onResume();
	}

	@Override
	protected void onStop() {
		isActive = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}

	public SettingsManager getSettingsManager() {
		return settings;
	}

	private void setupActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(true);
		// Set up the action bar to show tabs.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mAllowTabListener = false;
		// The order of these tabs fixes positions 0, 1 and 2, which updateContent and
		// onPrepareOptionsMenu rely on; position 2 (Recent) hides the sort item.
		mActionBar.addTab(mActionBar.newTab()
				.setText("All Clips")
				.setTabListener(this));
		mActionBar.addTab(mActionBar.newTab()
				.setText("Favorites")
				.setTabListener(this));
		mActionBar.addTab(mActionBar.newTab()
				.setText("Recent")
				.setTabListener(this));
		mAllowTabListener = true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);

		mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		setupSearchView();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch(item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, GuidedTourActivity.class));
			break;
		case R.id.menu_clear_recents:
			// Both clear actions check the total count first; with zero clips only a toast appears
			// and no dialog is shown.
			if(mClipUtils.getTotalClipCount() > 0) {
				showDialog(DIALOG_CLEAR_RECENT); 
			} else {
				Toast.makeText(this, "Clipboard is already empty", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.menu_empty:
			if(mClipUtils.getTotalClipCount() > 0) {
				showDialog(DIALOG_EMPTY); 
			} else {
				Toast.makeText(this, "Clipboard is already empty", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.menu_upgrade:
			startActivity(new Intent(Intent.ACTION_VIEW)
							.setData(Uri.parse(AApplication.getUnlockerPackageLink())));
			break;
		case R.id.menu_feedback:
			sendFeedback();
			break;
		case R.id.menu_sort:
			showDialog(DIALOG_SORT);
			break;
		case R.id.menu_add:
			// PopupActivity checks only that EXTRA_HIDE_SHARE is present, not its value, and with
			// no id extra the popup adds a new clip.
			startActivity(new Intent(this, PopupActivity.class)
								.putExtra(PopupActivity.EXTRA_HIDE_SHARE, true));
			break;
		default:
			// Ids not listed above go to the base class, whose result becomes the return value.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuUpgrade = menu.findItem(R.id.menu_upgrade);

		// This only hides the upgrade item; nothing here makes it visible again.
		if(isFullVersion) {
			menuUpgrade.setVisible(false);
		}
		// The Recent tab (position 2) has no sort option, so the item is hidden there and shown on
		// the other tabs.
		if(mActionBar.getSelectedTab().getPosition() == 2) {
			menu.findItem(R.id.menu_sort).setVisible(false);
		} else {
			menu.findItem(R.id.menu_sort).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Starts ClipperService as a started service for the prompt, copy and recent copy modes; any
	 * other stored mode leaves it unstarted.
	 */
	private void startServiceForCopyMode() {
		Intent service = new Intent();
		service.setClass(this, ClipperService.class);
		int copyMode = settings.getCopyMode();

		switch(copyMode) {
		case ClipUtils.ACTION_MODE_PROMPT:
		case ClipUtils.ACTION_MODE_COPY:
		case ClipUtils.ACTION_MODE_RECENT:
			startService(service);
			break;
		default:
		}
	}

	private boolean isPhysicalKeyboard() {
		return (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
	}

	private void setupSearchView() {
		// Above Honeycomb MR2 (API 13) the search view always starts collapsed; on older versions
		// it starts expanded only when a hardware keyboard is present.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			mSearchView.setIconifiedByDefault(true);
		} else if(isPhysicalKeyboard()){
			mSearchView.setIconifiedByDefault(false);
		} else {
			mSearchView.setIconifiedByDefault(true);
		}
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if (null != searchManager) {
			// The fragment's cursor adapter also serves as the suggestion source, and it is
			// attached only when the search service is available.
			mSearchView.setSuggestionsAdapter(mContentFrag.getCursorAdapter());
		}
		
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);
		mSearchView.setOnSearchClickListener(this);
	}

	private void initClipUtils(ClipUtils clipUtils) {
		mClipUtils = clipUtils;
	}

	void doBindService() {
		startServiceForCopyMode();
	}

	void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
		}
	}

	private void sendFeedback() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, 
				Uri.fromParts("mailto","feedback@mail.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, "ClipIT Feedback");
		startActivity(intent);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the search view itself; the list changes only on
		// submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		boolean handled = false;

		// An empty or null query is not handled, and the current list stays on screen.
		if(!TextUtils.isEmpty(query)) {
			// The filter must be set before updateContent. CONTENT_SEARCH lies past the three tabs and
			// shows search results.
			mContentFrag.setSearchFilter(query);
			updateContent(ContentFragment.CONTENT_SEARCH);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onClose() {
		// Clearing the filter before reloading brings back the selected tab's list instead of
		// search results.
		mContentFrag.setSearchFilter(null);
		updateContent(mActionBar.getSelectedTab().getPosition());
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		int selection;
		switch(id) {
		case DIALOG_SORT:
			// The stored sort mode becomes the checked row, and the clicked row index is saved as
			// the new mode, so the order of sort_mode_list must match the sort mode values.
			selection = settings.getSortMode();
			dialog = new AlertDialog.Builder(this)
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setTitle(R.string.sort_label)
			.setSingleChoiceItems(R.array.sort_mode_list, selection, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					settings.edit()
					.putSortMode(whichButton)
					.commit();
					
					mContentFrag.updateFragmentContent();
					dialog.dismiss();
				}
			})
			.create();
			break;
		case DIALOG_EMPTY:
			dialog = new AlertDialog.Builder(this)
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setTitle("Empty Clipboard")
			.setMessage("Do you wish to delete all clips?")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Deletes all stored clips, then replaces the system clipboard with an empty
					// plain-text clip before reloading the current tab.
					mClipUtils.emptyClipboard();
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData.Item clipItem  = new ClipData.Item("");
					ClipData clipData = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, clipItem);
					cm.setPrimaryClip(clipData); 
					updateContent(mActionBar.getSelectedTab().getPosition());
				}
			})     
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
			break;
		case DIALOG_CLEAR_RECENT:
			dialog = new AlertDialog.Builder(this)
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setTitle("Clear Recent")
			.setMessage("Do you wish to clear your recent list?")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Removes the recent clips through ClipUtils and then blanks the system
					// clipboard the same way as emptying does.
					mClipUtils.removeRecentClips(true);
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData.Item clipItem  = new ClipData.Item("");
					ClipData clipData = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, clipItem);
					cm.setPrimaryClip(clipData); 
					updateContent(mActionBar.getSelectedTab().getPosition());
				}
			})     
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
			break;
		default:
			// Any other dialog id is left to the base class.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	private void updateContent(int position) {
		// Positions 0 to 2 select a tab's list, and ContentFragment.CONTENT_SEARCH shows search
		// results.
		mContentFrag.setFragmentContent(position);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Ignored while setupActionBar builds the tabs. Otherwise the menu is rebuilt so the sort
		// item matches the new tab, and then the list reloads.
		if(mAllowTabListener) {
			invalidateOptionsMenu();
			updateContent(tab.getPosition());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}


}
