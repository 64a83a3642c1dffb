/*
 * Builds the tour's tab buttons, each inflated from one layout and titled from a string array
 * chosen in the constructor by full-version state.
 */
package com.jalneren.clipper.guidedtour;

import android.app.Activity;
import android.view.View;

import com.astuetz.viewpager.extensions.SwipeyTabButton;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.jalneren.clipper.AApplication;
import com.jalneren.clipper.R;

public class SwipeyTabsAdapter implements TabsAdapter {

	private String[] mTitles;
	private Activity mContext;

	public SwipeyTabsAdapter(Activity ctx) {
		mContext = ctx;
		if(isFullVersion(ctx))
			mTitles = ctx.getResources().getStringArray(R.array.swipe_titles_paid);	
		else
			mTitles = ctx.getResources().getStringArray(R.array.swipe_titles);

	}

	@Override
	public View getView(int position) {
		final SwipeyTabButton tab = (SwipeyTabButton) mContext
				.getLayoutInflater().inflate(R.layout.tab_swipey, null);
		// Positions past the end of the title array get an untitled tab rather than an index
		// exception.
		if (position < mTitles.length)
			tab.setText(mTitles[position]);
		return tab;
	}
	
	private boolean isFullVersion(Activity context){
		return ((AApplication)context.getApplication()).isFullVersion();
	}

}
