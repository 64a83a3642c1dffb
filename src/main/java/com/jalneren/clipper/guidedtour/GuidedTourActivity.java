/*
 * Sets up the tour screen: a pager sized by the title array of the running edition, with a
 * swipeable tab strip bound to it so that tapping a tab turns the page.
 */
package com.jalneren.clipper.guidedtour;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.astuetz.viewpager.extensions.SwipeyTabs;
import com.jalneren.clipper.AApplication;
import com.jalneren.clipper.R;

/**
 * The guided tour: one page per tab title of this version, 7 free and 6 paid.
 */
public class GuidedTourActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guided_tour_layout);

		boolean isFullVersion = ((AApplication) getApplication()).isFullVersion();
		// Only the array's length is used here, as the page count of the pager.
		int titles = isFullVersion ? R.array.swipe_titles_paid : R.array.swipe_titles;
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new GuidedTourPagerAdapter(this, getResources().getStringArray(titles).length));

		SwipeyTabs tabs = (SwipeyTabs) findViewById(R.id.swipey_tabs);
		tabs.setAdapter(new SwipeyTabsAdapter(this));
		tabs.setViewPager(pager);
	}
}
