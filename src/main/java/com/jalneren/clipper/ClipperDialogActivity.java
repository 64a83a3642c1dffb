package com.jalneren.clipper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.StackView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneren.clipper.adapter.ClipCursorAdapter;
import com.jalneren.clipper.data.SettingsManager;

import java.util.Map;

/*
 * This activity provides dialog like experience when you click on the notification
 */
public class ClipperDialogActivity extends Activity implements
		LoaderManager.LoaderCallbacks<Cursor> 
{
	// private constants
	private final int CONTENT_ALL 	 = 0;
	/**
	 * Stored through SettingsManager.putSelectionMode and passed to onCreateLoader in the bundle,
	 * so changing these values changes how saved selections are read back.
	 */
	private final int CONTENT_STARRED = 1;
	private final int CONTENT_CURRENT = 2;
	
	/**
	 * Stored through putViewDialogMode and compared against getDialogViewMode in onLoadFinished;
	 * any other stored value shows neither list.
	 */
	private final int 	VIEW_STACKS = 0;
	private final int 	VIEW_TIMELINE	= 1;	

	// data instances
	private ClipCursorAdapter mAdapter;

	private SettingsManager settings;
	private ClipUtils mClipUtils;
	private ExpandableListAdapter expandableAdapter;
	
	
	// UI instances
	private StackView	mStackView;
	private	ExpandableListView expandableList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_layout);
		
		settings = new SettingsManager(this);
		mClipUtils = new ClipUtils(this);

		setupActionBar();

		mStackView = (StackView) findViewById(R.id.stack_view);
		mStackView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Expects the first child of each stack item to carry the clip text as its tag. A
				// null tag copies nothing but still closes the dialog.
				String content = (String) ((ViewGroup)view).getChildAt(0).getTag();
				copyToClipboard(content);
				
			}
			
		});
		
		expandableList = (ExpandableListView) findViewById(R.id.expandableList);
		expandableList.setOnChildClickListener(onChildClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.clipper_list_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Copy mode 3 is Single Copy, which has no recent list, so the Recent entry is hidden.
		menu.findItem(R.id.menu_recent).setVisible(settings.getCopyMode() != ClipUtils.ACTION_MODE_NONE);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
		case R.id.menu_stacks:
			// Commit before reloading, because setContentLoader and onLoadFinished read the modes
			// back from settings rather than taking them as arguments.
			settings.edit().putViewDialogMode(VIEW_STACKS).commit();
			setContentLoader();
			break;

		case R.id.menu_timeline:
			settings.edit().putViewDialogMode(VIEW_TIMELINE).commit();
			setContentLoader();
			break;
			
		case R.id.menu_all_clips:
			settings.edit().putSelectionMode(CONTENT_ALL).commit();
			setContentLoader();
			break;
			
		case R.id.menu_favorites:
			settings.edit().putSelectionMode(CONTENT_STARRED).commit();
			setContentLoader();
			break;
			
		case R.id.menu_recent:
			settings.edit().putSelectionMode(CONTENT_CURRENT).commit();
			setContentLoader();
			break;
			
		case R.id.action_home:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Copy set content to clipboard for each item
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) 
		{
			// Timeline children are string maps; the "content" entry holds the text to copy.
			Map<String,String> child = (Map<String, String>) expandableAdapter
					.getChild(groupPosition, childPosition);
			
			copyToClipboard(child.get("content"));

			return true;
		}
	};
	
	private void copyToClipboard(String content)
	{
		// Empty or null content skips the copy and the toast, but the dialog still closes below.
		if (!TextUtils.isEmpty(content))
		{
			mClipUtils.copyToClipboard(content);

			String toastText = getString(R.string.toast_copied_text);
			// The string resource is a format pattern with one slot for the copied text.
			toastText = String.format(toastText, content);
			Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
	
	/**
	 * Sets up the action bar
	 */
	private void setupActionBar()
	{	
		ActionBar actionBar = getActionBar();

		// Inflated with no parent, so its layout params come only from setCustomView below.
		ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.clipper_actionbar, null);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#101010")));
		
	}

	@Override
	protected void onResume()
	{
		// Reloads on every resume so that changes made elsewhere to the settings are shown.
		setContentLoader();
		super.onResume();
	}

	@Override
	protected void onStop()
	{		
		super.onStop();
		
		// Dropping the adapters makes the next onLoadFinished build a new ClipCursorAdapter
		// instead of swapping into the old one.
		stopCursorLoader();
		
	}
	
	/*
	 * Drops the adapters so that the next load creates fresh ones.
	 */
	private void stopCursorLoader() 
	{
		Log.d("ClipIT", "calling stopCursorLoader()");

		mAdapter = null;
		
		expandableAdapter = null;
		
	}
	
	/*
	 * Loads fresh cursor based on selected content mode. It will first get the
	 * current selection mode from SettingsManager and puts a bundle for later use in
	 * initLoader. Any existing loader is destroyed first, so initLoader always
	 * calls onCreateLoader with the bundle.
	 */
	private void setContentLoader() 
	{
		// first set the adapter empty before attempting to display new one
		mAdapter = null;

		// get the current selection mode (All, starred etc..)
		int currentSelection = settings.getSelectionMode();
		// A saved Recent selection falls back to All in Single Copy mode. It is also written back
		// so the menu and the next launch agree.
		if(currentSelection == CONTENT_CURRENT && settings.getCopyMode() == ClipUtils.ACTION_MODE_NONE)
		{
			// switch to content all if in Single Copy mode
			settings.edit().putSelectionMode(CONTENT_ALL).commit();
			currentSelection = CONTENT_ALL;
		}
		
		// put current selection into bundle
		Bundle bundle = new Bundle();
		bundle.putInt("currentSelection", currentSelection);

		switch (currentSelection) 
		{
		case	CONTENT_ALL:
				// All modes share loader id 0. Destroying it first makes initLoader call
				// onCreateLoader with the new bundle instead of reusing the old loader and its
				// query.
				if (getLoaderManager().getLoader(0) != null) 
				{
					getLoaderManager().destroyLoader(0);
				}
				getLoaderManager().initLoader(0, bundle, this);
				break;

		case	CONTENT_STARRED:
				if (getLoaderManager().getLoader(0) != null) 
				{
					getLoaderManager().destroyLoader(0);
				}
				getLoaderManager().initLoader(0, bundle, this);
				break;

		case	CONTENT_CURRENT:
				if (getLoaderManager().getLoader(0) != null) 
				{
					getLoaderManager().destroyLoader(0);
				}
			
				// only start loader if Single Copy is not selected
				if(settings.getCopyMode() != ClipUtils.ACTION_MODE_NONE)
				{
					getLoaderManager().initLoader(0, bundle, this);
				}
				break;
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{	
		// We only have one loader
		CursorLoader mCursorLoader = new CursorLoader(this);

		// Never null here, because setContentLoader is the only caller of initLoader and always
		// passes the bundle.
		int currentSelection = args.getInt("currentSelection");

		// set the loader based on selected content
		switch (currentSelection) 
		{
		case	CONTENT_ALL:
				mCursorLoader.setUri(Clip.CONTENT_URI);
				mCursorLoader.setProjection(null);
				// show only favorite >= 0
				mCursorLoader.setSelection("favorite >= 0");
				mCursorLoader.setSelectionArgs(null);
				mCursorLoader.setSortOrder(null);
				break;
	
		case	CONTENT_STARRED:
				mCursorLoader.setUri(Clip.CONTENT_URI);
				mCursorLoader.setProjection(null);
				mCursorLoader.setSelection("favorite=1");
				mCursorLoader.setSelectionArgs(null);
				mCursorLoader.setSortOrder(null);
				break;
	
		case	CONTENT_CURRENT:
				mCursorLoader.setUri(Clip.CONTENT_URI);
				mCursorLoader.setProjection(null);
				mCursorLoader.setSelection("favorite=-1");
				mCursorLoader.setSelectionArgs(null);
				// The limit rides in the sort text, so it works only if the provider puts the sort
				// order into the SQL unchanged. It keeps the 24 newest ids.
				mCursorLoader.setSortOrder("_id DESC LIMIT " + ClipUtils.recentClipLength);
				break;
	
		}
		return mCursorLoader;
	}
	
	// after we have our loader, we use our cursor to init our listview
	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) 
	{	
		int viewMode = settings.getDialogViewMode();
		// hide all empty backgrounds
		setAllBackgroundInvisible();
	
		// A null cursor and an empty cursor both end up on the coloured empty view.
		if (cursor != null && cursor.getCount() > 0) 
		{
			if(viewMode == VIEW_STACKS)
			{
				expandableList.setVisibility(View.GONE);
				
				mStackView.setVisibility(View.VISIBLE);
				
				// create the initial adapter on first run, else update the existing list
				if(mAdapter == null)
				{
					mAdapter = new ClipCursorAdapter(this,
							R.layout.clip_list_item_dialog, cursor);
					
					mStackView.setAdapter(mAdapter);
					// The stack keeps the frames it built for the previous adapter; this makes its
					// next layout fill them from the new one.
					mAdapter.notifyDataSetChanged();

				}
				else
				{
					mAdapter.swapCursor(cursor);
				}
					
			}
			else if (viewMode == VIEW_TIMELINE)
			{
				expandableList.setVisibility(View.VISIBLE);
				mStackView.setVisibility(View.GONE);

				// Unlike the stack view, the timeline gets a new adapter on every load.
				expandableAdapter = mClipUtils.getExpandableListAdapter(cursor, this);
				expandableList.setAdapter(expandableAdapter);
			}
		} 
		else 
		{	
			Log.d("ClipIT", "cursor is null");

			expandableList.setVisibility(View.GONE);
			mStackView.setVisibility(View.GONE);
			
			setEmptyBackgroundLayout();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) 
	{	
		if (AApplication.isDebug()) 
		{
			Log.d("ClipIT", "calling onLoaderReset()");
		}

		if (mAdapter != null) 
		{
			// Detaches the cursor the loader is releasing, so the stack adapter no longer points
			// at it.
			mAdapter.swapCursor(null);
		}
	}
	
	/*
	 * Helper method to set all textViews background invisible. Requires
	 * setEmptyBackgroundLayout() to set current color to visible.
	 */
	private void setAllBackgroundInvisible() 
	{
		// All five are hidden first so that at most the one picked in setEmptyBackgroundLayout
		// stays visible.
		TextView all = (TextView) findViewById(R.id.empty_view_yellow);
		all.setVisibility(View.GONE);

		all = (TextView) findViewById(R.id.empty_view_blue);
		all.setVisibility(View.GONE);

		all = (TextView) findViewById(R.id.empty_view_green);
		all.setVisibility(View.GONE);

		all = (TextView) findViewById(R.id.empty_view_red);
		all.setVisibility(View.GONE);

		all = (TextView) findViewById(R.id.empty_view_purple);
		all.setVisibility(View.GONE);
	}
	
	// shows the empty view matching the selected color mode
	private void setEmptyBackgroundLayout() 
	{

		int color = settings.getColorMode();
		TextView textView = null;

		switch (color) 
		{
		// Colour modes 0 to 4 map to yellow, blue, green, red and purple.
		case 0:
			textView = (TextView) findViewById(R.id.empty_view_yellow);
			break;
		case 1:
			textView = (TextView) findViewById(R.id.empty_view_blue);
			break;
		case 2:
			textView = (TextView) findViewById(R.id.empty_view_green);
			break;
		case 3:
			textView = (TextView) findViewById(R.id.empty_view_red);
			break;
		case 4:
			textView = (TextView) findViewById(R.id.empty_view_purple);
			break;

		}
		textView.setVisibility(View.VISIBLE);
	}
	
}
