/*
 * Stand-in for the ViewPagerExtensions library (com.astuetz.viewpager.extensions), which no
 * registry serves: only what this app calls.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A scrolling strip of tabs bound to a ViewPager: one tab per page from the TabsAdapter, the
 * current page's tab marked and centred, and a tap on a tab shows its page.
 */
public class SwipeyTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private TabsAdapter mAdapter;
	private ViewPager mPager;
	private LinearLayout mTabs;

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs);
	}

	public void setAdapter(TabsAdapter adapter) {
		mAdapter = adapter;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mPager.setOnPageChangeListener(this);
		mTabs.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int page = i;
			View tab = mAdapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(page);
				}
			});
			mTabs.addView(tab);
		}
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			View tab = mTabs.getChildAt(i);
			tab.setSelected(i == position);
			tab.setAlpha(i == position ? 1f : 0.5f);
			if (i == position) {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
