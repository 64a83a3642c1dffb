/*
 * Shows stored clips in one of four views (all, starred, recent clipboard history, search) and
 * offers a popup menu of actions on the clip the user taps. setFragmentContent picks the view and
 * restarts loader 0 with that choice in its args. onCreateLoader turns the choice into a query on
 * the clip provider. onLoadFinished puts the cursor either into a grid through a ClipCursorAdapter
 * or, for the recent view, into an expandable list. When the copy mode is ACTION_MODE_NONE, the
 * recent view skips the loader and shows only the system clipboard's current clip. The click
 * listeners copy the tapped row into shared fields that the popup's menu handlers read later.
 */
package com.jalneren.clipper;

import android.app.Dialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.jalneren.clipper.adapter.ClipCursorAdapter;
import com.jalneren.clipper.adapter.ListClipAdapter;

import java.util.Map;

public class ContentFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Values for currentSelection; they travel in the loader args under "currentSelection" and
	 * pick the query in onCreateLoader.
	 */
	public static final int CONTENT_ALL = 0;
	public static final int CONTENT_STARRED = 1;
	public static final int CONTENT_CURRENT = 2;
	public static final int CONTENT_SEARCH = 3;
	private View mContentView;
	private ExpandableListView expandableList;
	private SimpleExpandableListAdapter expandableAdapter;
	private GridView clipGridView;
	private CursorAdapter adapter;
	private ClipboardManager mClipManager;
	private ClipUtils mClipUtils;
	private Dialog mDialog;
	/**
	 * Details of the last clicked row, or for mCurrentContent and mCurrentMimeType, of the system
	 * clipboard's current clip; the menu handlers read these when an item is picked, not when the
	 * popup opened.
	 */
	private String mCurrentContent, mCurrentMimeType, label, content, type;
	private long id, time;
	private int favorite, length, words;
	private boolean isFavorite;
	private CursorLoader mCursorLoader;
	private final String TAG = "ContentFragment";
	/**
	 * Bound as the only selection argument of the search query, so it must be set before
	 * setFragmentContent(CONTENT_SEARCH) starts the loader.
	 */
	private String mSearchFilter = null;
	/**
	 * Stays -1, matching no view, until setFragmentContent is first called; updateFragmentContent
	 * reloads whatever view it holds.
	 */
	private int currentSelection=-1;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click handlers and setFragmentContent use both of these, so the fragment's activity
		// must be created before any of them run.
		mClipManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		mClipUtils = new ClipUtils(getActivity());
	     }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        mContentView = inflater.inflate(R.layout.content_layout, null);
	        expandableList = (ExpandableListView) mContentView.findViewById(R.id.expandableList);
	        // Child clicks only come from the recent view, which onLoadFinished shows in the
	        // expandable list; grid clicks cover the other views and the clipboard-only mode.
	        expandableList.setOnChildClickListener(onChildClickListener);
	        clipGridView = (GridView) mContentView.findViewById(R.id.clipGridView);
	        clipGridView.setOnItemClickListener(clickListener);
	    	return mContentView;
	    }
	    
	    @Override
		public void onResume() {
			super.onResume();
		}
	    
	    @Override
		public void onStop() {
			// A delete dialog still showing would stay tied to an activity window that is going
			// away, so it is closed first.
			if ((mDialog != null) && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			super.onStop();
		}
	    
		private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean onChildClick(final ExpandableListView parent, final View v,
					int groupPosition, int childPosition,
					long id) {
				
				// Each child is a map of string values, so numeric columns are parsed back; a
				// missing or non-numeric entry throws NumberFormatException here.
				Map<String,String> obj = (Map<String,String>) expandableAdapter.getChild(groupPosition, childPosition);
				label = obj.get("label");
				time = Long.parseLong(obj.get("time"));
				// Kept as a final local so the delete handler removes this child even if a later
				// click changes the shared fields.
				final long childId = Long.parseLong(obj.get("_id"));
				content = obj.get("content");
				type = obj.get("type");
				favorite = Integer.parseInt(obj.get("favorite"));
				length = Integer.parseInt(obj.get("length"));
				words = Integer.parseInt(obj.get("words"));
				isFavorite = favorite == 1;
				
				PopupMenu popup = new PopupMenu(getActivity(), v);
		    	popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
		    	// In ACTION_MODE_NONE the recent view stands for the live clipboard, so the menu
		    	// acts on mCurrentContent and mCurrentMimeType instead of the row.
		    	int copyMode = ((MainActivity)getActivity()).getSettingsManager().getCopyMode();
		    	final boolean isClipDataOnly;
		    	if (currentSelection==CONTENT_CURRENT){
		    		if (copyMode == ClipUtils.ACTION_MODE_NONE)
			    		isClipDataOnly = true;
			    	else
			    		isClipDataOnly = false;
		    		// Menu items are addressed by their position in R.menu.popup, so reordering
		    		// that resource changes which actions these lines hide, show or rename.
		    		popup.getMenu().getItem(1).setVisible(false);
		    		popup.getMenu().getItem(2).setVisible(false);
		    		popup.getMenu().getItem(5).setVisible(false);
			    	popup.getMenu().getItem(6).setVisible(true);
			    	if (isClipDataOnly)
			    		popup.getMenu().getItem(7).setVisible(false);
			    	else
			    		popup.getMenu().getItem(7).setTitle("Remove");
		    	} else
		    		isClipDataOnly = false;
		    	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		    		
		    		@Override
					public boolean onMenuItemClick(MenuItem item) {
		    			Intent intent;
						switch (item.getItemId()) {
		                	// For the live clip only content and type are passed, so
		                	// DetailsActivity falls back to its own label, its own counts and the
		                	// "Currently clipped" time.
		                	case R.id.popup_view:
		                		intent = new Intent(getActivity(), DetailsActivity.class);
		                		if (isClipDataOnly) {
		                			intent.putExtra(DetailsActivity.EXTRA_CONTENT, mCurrentContent);
		                			intent.putExtra(DetailsActivity.EXTRA_TYPE, mCurrentMimeType);
		                		} else {
		                			intent.putExtra(DetailsActivity.EXTRA_LABEL, label);
		                			intent.putExtra(DetailsActivity.EXTRA_CONTENT, content);
		    		        		intent.putExtra(DetailsActivity.EXTRA_TYPE, type);
		    		        		intent.putExtra(DetailsActivity.EXTRA_TIME, time);
		    		        		intent.putExtra(DetailsActivity.EXTRA_LENGTH, length);
		    		        		intent.putExtra(DetailsActivity.EXTRA_WORDS, words);
		                		}
		                		
		                		startActivity(intent);
		                        break;
		                	case R.id.popup_share: 
		                		if (isClipDataOnly){
		                			mClipUtils.shareClip("My Clipboard", mCurrentContent, mCurrentMimeType);
		                		} else {
		                			mClipUtils.shareClip(label, content, type);
		                		}
		                		break;
		                	// Add opens PopupActivity with sharing hidden; for the live clip the
		                	// label is derived from its content by getClipNameFromContent.
		                	case R.id.popup_add:
		                		intent = new Intent(getActivity(), PopupActivity.class);
		                		intent.putExtra("hideShare", true);
		                		if (isClipDataOnly){
		                			intent.putExtra("label", mClipUtils.getClipNameFromContent(mCurrentContent));
		                			intent.putExtra("content", mCurrentContent);
		                			intent.putExtra("type", mCurrentMimeType);
		                		} else {
		                			intent.putExtra("label", label);
		                			intent.putExtra("content", content);
		                			intent.putExtra("type", type);
		                			intent.putExtra("favorite", isFavorite);
		                		}
		                		
		                		startActivity(intent);
		                		break;
		                	// Deletion only happens once the user confirms it in showDeleteDialog.
		                	case R.id.popup_delete:
		                		showDeleteDialog(childId, label);
		                		break;
		                	case R.id.popup_copy:
				                ClipData.Item clipItem = new ClipData.Item(content);
				                ClipData clipData = new ClipData(label, new String[] { type }, clipItem);
			                	mClipManager.setPrimaryClip(clipData);
			                	Toast.makeText(getActivity(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
		                }
						return true;
					}
		    	});
		    	popup.show();
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs after the popup is shown.
				return false;
			}
		};

		private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long rowId) {		
				
				// Row fields are only refreshed when a cursor adapter has rows; in clipboard-only
				// mode the grid holds a ListClipAdapter and adapter is null, so the menu relies on
				// mCurrentContent and mCurrentMimeType.
				if (adapter != null && adapter.getCount() >0) {
					// Read the row that was clicked, not wherever the cursor was left by binding
					adapter.getCursor().moveToPosition(position);
					// Columns are looked up by name on each read, so these depend on the provider
					// returning columns with exactly these names.
					id = adapter.getCursor().getLong(adapter.getCursor().getColumnIndex("_id"));
					label = adapter.getCursor().getString(adapter.getCursor().getColumnIndex("label"));
					time = adapter.getCursor().getLong(adapter.getCursor().getColumnIndex("time"));
					content = adapter.getCursor().getString(adapter.getCursor().getColumnIndex("content"));
					type = adapter.getCursor().getString(adapter.getCursor().getColumnIndex("type"));
					favorite = adapter.getCursor().getInt(adapter.getCursor().getColumnIndex("favorite"));
					length = adapter.getCursor().getInt(adapter.getCursor().getColumnIndex("length"));
					words = adapter.getCursor().getInt(adapter.getCursor().getColumnIndex("words"));
					isFavorite = favorite == 1;
				}
				
		    	PopupMenu popup = new PopupMenu(getActivity(), view);
		    	popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
		    	// Only one of the favorite entries at positions 1 and 2 is made visible, chosen by
		    	// the row's favorite flag.
		    	if (isFavorite) {
		    		popup.getMenu().getItem(2).setVisible(true);
		    	} else 
		    		popup.getMenu().getItem(1).setVisible(true);
		    	int copyMode = ((MainActivity)getActivity()).getSettingsManager().getCopyMode();
		    	final boolean isClipDataOnly;
		    	// In the recent view item 0 is hidden as well, on top of the items hidden in the
		    	// child-click popup.
		    	if (currentSelection==CONTENT_CURRENT) {
		    		if (copyMode == ClipUtils.ACTION_MODE_NONE)
			    		isClipDataOnly = true;
			    	else
			    		isClipDataOnly = false;
		    		popup.getMenu().getItem(0).setVisible(false);
		    		popup.getMenu().getItem(1).setVisible(false);
		    		popup.getMenu().getItem(2).setVisible(false);
		    		popup.getMenu().getItem(5).setVisible(false);
			    	popup.getMenu().getItem(6).setVisible(true);
			    	if (isClipDataOnly)
			    		popup.getMenu().getItem(7).setVisible(false);
			    	else
			    		popup.getMenu().getItem(7).setTitle("Remove");
		    	} else
		    		isClipDataOnly = false;
		    	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		    		
		    		@Override
					public boolean onMenuItemClick(MenuItem item) {
		    			Intent intent;
						switch (item.getItemId()) {
		                	case R.id.popup_view:
		                		intent = new Intent(getActivity(), DetailsActivity.class);
		                		if (isClipDataOnly) {
		                			intent.putExtra(DetailsActivity.EXTRA_CONTENT, mCurrentContent);
		                			intent.putExtra(DetailsActivity.EXTRA_TYPE, mCurrentMimeType);
		                		} else {
		                			intent.putExtra(DetailsActivity.EXTRA_LABEL, label);
		                			intent.putExtra(DetailsActivity.EXTRA_CONTENT, content);
		    		        		intent.putExtra(DetailsActivity.EXTRA_TYPE, type);
		    		        		intent.putExtra(DetailsActivity.EXTRA_TIME, time);
		    		        		intent.putExtra(DetailsActivity.EXTRA_LENGTH, length);
		    		        		intent.putExtra(DetailsActivity.EXTRA_WORDS, words);
		                		}
		                		
		                		startActivity(intent);
		                        break;
		                	case R.id.popup_share: 
		                		if (isClipDataOnly){
		                			mClipUtils.shareClip("My Clipboard", mCurrentContent, mCurrentMimeType);
		                		} else {
		                			mClipUtils.shareClip(label, content, type);
		                		}
		                		break;
		                	case R.id.popup_add:
		                		intent = new Intent(getActivity(), PopupActivity.class);
		                		intent.putExtra("hideShare", true);
		                		if (isClipDataOnly){
		                			intent.putExtra("label", mClipUtils.getClipNameFromContent(mCurrentContent));
		                			intent.putExtra("content", mCurrentContent);
		                			intent.putExtra("type", mCurrentMimeType);
		                		} else {
		                			intent.putExtra("label", label);
		                			intent.putExtra("content", content);
		                			intent.putExtra("type", type);
		                			intent.putExtra("favorite", isFavorite);
		                		}
		                		
		                		startActivity(intent);
		                		break;
		                	case R.id.popup_delete:
		                		showDeleteDialog(id, label);
		                		break;
		                	// Edit matches Add except that it also passes the row id and always
		                	// uses the row fields.
		                	case R.id.popup_edit: 
			                	intent = new Intent(getActivity(), PopupActivity.class);
			                	intent.putExtra("hideShare", true);
			                	intent.putExtra("id", id);
			                	intent.putExtra("label", label);
			                	intent.putExtra("content", content);
			                	intent.putExtra("type", type);
			                	intent.putExtra("favorite", isFavorite);
			                	startActivity(intent);
			                	break;
		                	case R.id.popup_copy: 
		                		ClipData.Item clipItem = new ClipData.Item(content);
		                		ClipData clipData = new ClipData(label, new String[] { type }, clipItem);
			                	mClipManager.setPrimaryClip(clipData);
			                	Toast.makeText(getActivity(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
			                	break;
		                	// Favorite changes go through ClipUtils using the id of the last grid
		                	// click.
		                	case R.id.popup_favorites_add:
		                		mClipUtils.updateFavorite(id, true);
			                	Toast.makeText(getActivity(), "Added to favorites", Toast.LENGTH_SHORT).show();
			                	break;
		                	case R.id.popup_favorites_remove:
		                		mClipUtils.updateFavorite(id, false);
			                	Toast.makeText(getActivity(), "Removed from favorites", Toast.LENGTH_SHORT).show();
			                	break;
		                }
						return true;
					}
		    	});
		    	popup.show();
			}
		};
		
		/**
		 * The OK handler captures id, so the row removed is the one passed in; the dialog is kept
		 * in mDialog so onStop can close it.
		 */
		private void showDeleteDialog(final long id, String label){
			mDialog = mClipUtils.getDeleteDialog(label) 
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mClipUtils.removeClip(id);
						Toast.makeText(getActivity(), "Clip has been deleted", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		}
		
		/**
		 * Re-runs setFragmentContent with the view already selected, which rebuilds its adapter
		 * and query.
		 */
		public void updateFragmentContent() {
			setFragmentContent(currentSelection);
		}
		
		public void setFragmentContent(int id){
			// Clearing the adapter makes onLoadFinished build a fresh ClipCursorAdapter instead of
			// swapping a cursor into the old one. The grid keeps the old one until then, so it first
			// lets go of the cursor that destroying the loader closes.
			if (adapter != null)
				adapter.swapCursor(null);
			adapter = null;
			currentSelection = id;
			// The choice reaches onCreateLoader through args rather than the field, so the query
			// matches the view that asked for it.
			Bundle args = new Bundle();
			args.putInt("currentSelection", currentSelection);
			switch (id) {
				case CONTENT_ALL:
				case CONTENT_STARRED:
				case CONTENT_SEARCH:
					if (AApplication.isDebug())
						Log.d(TAG, "setFragmentContent: "+id);
					// initLoader reuses an existing loader with the same id and ignores new args,
					// so loader 0 is destroyed first to force onCreateLoader to build the new
					// view's query.
					if (getLoaderManager().getLoader(0) != null) {
						getLoaderManager().destroyLoader(0);
					} 
					getLoaderManager().initLoader(0, args, this);
					break;
				case CONTENT_CURRENT:
					if (((MainActivity)getActivity()).getSettingsManager().getCopyMode() == ClipUtils.ACTION_MODE_NONE) {
						// The previous mode's loader would reload on every change and show its rows.
						getLoaderManager().destroyLoader(0);
						// Only the first item of the primary clip is shown; coerceToText turns
						// non-text items such as URIs into text, and the type is the description's
						// first MIME type.
						ClipData mClipData = mClipManager.getPrimaryClip();
						clipGridView.setAdapter(null);
						adapter = null;
						// With an empty clipboard the grid is left with no adapter at all.
						if (mClipData != null) {
							ClipData.Item mClipDataItem = mClipData.getItemAt(0);
							mCurrentContent = mClipDataItem.coerceToText(getActivity()).toString();
							mCurrentMimeType = mClipData.getDescription().getMimeType(0);
							ListClipAdapter listClipAdapter = new ListClipAdapter(getActivity(),
									R.layout.clip_list_item, R.id.clip_content, new String[] {mCurrentContent});
							clipGridView.setAdapter(listClipAdapter);
						}
						// Visibility is set here because no load finishes on this path to do it.
						expandableList.setVisibility(View.GONE);
						clipGridView.setVisibility(View.VISIBLE);
					} else {
						if (getLoaderManager().getLoader(0) != null) {
							getLoaderManager().destroyLoader(0);
						} 
						getLoaderManager().initLoader(0, args, this);
						
					}
					break;
			}
		}
		
		/**
		 * Nulling adapter means the next onLoadFinished creates a new ClipCursorAdapter instead of
		 * swapping a cursor into the old one.
		 */
		public void stopCursorLoader() {
			if (mCursorLoader != null)
				mCursorLoader.stopLoading();
			adapter = null;
		}
		
		public void setSearchFilter(String newFilter) {
			mSearchFilter = newFilter;
		}
		
		public String getSearchFilter(){
			return mSearchFilter;
		}
		
		public CursorAdapter getCursorAdapter() {
			return adapter;
		}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A new CursorLoader is built for each request and kept so stopCursorLoader can stop it.
		mCursorLoader = new CursorLoader(getActivity());
		int currentSelection = args.getInt("currentSelection");
		String sortMode = ClipUtils.getSortMode(((MainActivity)getActivity()).getSettingsManager().getSortMode());
		
		switch (currentSelection){
			case CONTENT_ALL:
				mCursorLoader.setUri(Clip.CONTENT_URI);
				mCursorLoader.setProjection(null);
				// The favorite column holds -1 for recent clipboard history, so >= 0 keeps saved
				// clips, both 0 and 1, while the starred view takes only 1.
				mCursorLoader.setSelection("favorite >= 0");
				mCursorLoader.setSelectionArgs(null);
				mCursorLoader.setSortOrder(sortMode);
				break;
			case CONTENT_STARRED:
				mCursorLoader.setUri(Clip.CONTENT_URI);
				mCursorLoader.setProjection(null);
				mCursorLoader.setSelection("favorite=1");
				mCursorLoader.setSelectionArgs(null);
				mCursorLoader.setSortOrder(sortMode);
				break;
			case CONTENT_CURRENT:
				mCursorLoader.setUri(Clip.CONTENT_URI);
				mCursorLoader.setProjection(null);
				mCursorLoader.setSelection("favorite=-1");
				mCursorLoader.setSelectionArgs(null);
				// LIMIT is appended to the sort order, so the query returns the newest
				// recentClipLength rows by id; with a length of 10 the clause reads "_id DESC
				// LIMIT 10".
				mCursorLoader.setSortOrder("_id DESC LIMIT " + ClipUtils.recentClipLength);
				break;
			case CONTENT_SEARCH:
				mCursorLoader.setUri(Clip.CONTENT_URI);
				mCursorLoader.setProjection(null);
				// Both @VVV refer to one named SQLite parameter, so the single argument
				// mSearchFilter fills both; this is a substring match on label or content.
				mCursorLoader.setSelection("label LIKE '%' || @VVV || '%'" + " OR "+
						"content LIKE '%' || @VVV || '%'");
				mCursorLoader.setSelectionArgs(new String[] {mSearchFilter});
				mCursorLoader.setSortOrder(sortMode);
				break;
			default:
				break;
		}
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Branches on the field, which setFragmentContent set before starting the loader.
		if (currentSelection==CONTENT_CURRENT){
			expandableList.setVisibility(View.VISIBLE);
			clipGridView.setVisibility(View.GONE);
			// The recent view gets a new expandable adapter built from the cursor on each load
			// rather than a swapped cursor.
			expandableAdapter = mClipUtils.getExpandableListAdapter(data, getActivity());
			expandableList.setAdapter(expandableAdapter);
		} else {
			expandableList.setVisibility(View.GONE);
			clipGridView.setVisibility(View.VISIBLE);
			// adapter is null after a view switch, so the first load builds a ClipCursorAdapter;
			// later loads of the same view swap the cursor in and keep the grid's adapter.
			if (adapter == null) {
				adapter = new ClipCursorAdapter(getActivity(), R.layout.clip_list_item, data);
				clipGridView.setAdapter(adapter);
			} else {
				adapter.swapCursor(data);
			}
			
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader is about to close its cursor, so the adapter lets go of it first.
		if (adapter != null)
			adapter.swapCursor(null);
	}
}
