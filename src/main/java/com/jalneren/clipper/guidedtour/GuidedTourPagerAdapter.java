/*
 * Supplies a ViewPager with the guided tour pages by inflating one layout per position from a list
 * picked once in the constructor, based on whether the application reports the full version. On
 * the final page it keeps the hide-hints checkbox and routes the continue button's clicks back to
 * this adapter. The click handler sets an OK result, stores the hints preference as false if the
 * box is ticked, and finishes the activity. The page count comes from the caller rather than from
 * the layout arrays, so it must not exceed the chosen array's length.
 */
package com.jalneren.clipper.guidedtour;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.jalneren.clipper.AApplication;
import com.jalneren.clipper.R;

public class GuidedTourPagerAdapter extends PagerAdapter implements View.OnClickListener {

	/**
	 * Preference key that is written as false when the user ticks the hide-hint box before
	 * continuing.
	 */
	public static final String SHOW_HINTS = "hints";
	
	protected transient Activity mContext;
	private int mLength = 0;
	private int[] mPageLayouts = { R.layout.guided_tour_page_1,
			R.layout.guided_tour_page_2, R.layout.guided_tour_page_3,
			R.layout.guided_tour_page_4, R.layout.guided_tour_page_5,
			R.layout.guided_tour_page_6, R.layout.guided_tour_page_9,};
	private int[] mPageLayoutsPaid = { R.layout.guided_tour_page_1,
			R.layout.guided_tour_page_2, R.layout.guided_tour_page_3,
			R.layout.guided_tour_page_4, R.layout.guided_tour_page_5,
			R.layout.guided_tour_page_9_paid,};
	private int[] mPages;
	private CheckBox mCheckBox;
	/**
	 * Index of the page holding the continue button, which is the last index of the chosen array:
	 * the paid list has 6 layouts, so 5, and the free list has 7, so 6.
	 */
	private int mLastPage;

	public GuidedTourPagerAdapter(Activity context, int length) {
		super();
		mContext = context;
		mLength = length;
		if(isFullVersion(context)){
			mPages = mPageLayoutsPaid;
			mLastPage = 5;
		}
		else{
			mPages = mPageLayouts;
			mLastPage = 6;
		}
	}

	@Override
	public int getCount() {
		return mLength;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater mInflater = mContext.getLayoutInflater();
		// The page is inflated without a parent, then attached to the pager at index 0.
		View v = mInflater.inflate(mPages[position], null);
		((ViewPager) container).addView(v, 0);

		// mCheckBox is set only here, so onClick can read it because the continue button exists
		// only on this same page.
		if (position == mLastPage) {
			mCheckBox = (CheckBox) v.findViewById(R.id.hideHint);
			final Button continueButton = (Button) v
					.findViewById(R.id.continueButton);
			continueButton.setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, and restoreState ignores what it gets.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void onClick(View v) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		switch (v.getId()) {
		case R.id.continueButton:
			mContext.setResult(Activity.RESULT_OK);
			// The preference is written only when the box is ticked; leaving it unticked keeps any
			// earlier value.
			if (mCheckBox.isChecked()) {
				editor.putBoolean(SHOW_HINTS, false);
				editor.commit();
			}
			mContext.finish();
			break;
		}
		
	}
	
	private boolean isFullVersion(Activity context){
		return ((AApplication)context.getApplication()).isFullVersion();
	}

}
