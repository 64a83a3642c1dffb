/*
 * Stand-in for the ViewPagerExtensions library (com.astuetz.viewpager.extensions), which no
 * registry serves: only what this app calls.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A strip of tabs bound to a ViewPager: one tab per page from the TabsAdapter, the current page's
 * tab marked, and a tap on a tab shows its page.
 */
public class SwipeyTabs extends LinearLayout implements ViewPager.OnPageChangeListener {
	private TabsAdapter mAdapter;
	private ViewPager mPager;

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TabsAdapter adapter) {
		mAdapter = adapter;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mPager.setOnPageChangeListener(this);
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int page = i;
			View tab = mAdapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(page);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
			getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
