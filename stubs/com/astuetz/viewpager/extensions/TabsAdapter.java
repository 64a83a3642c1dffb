/*
 * Stand-in for the ViewPagerExtensions library (com.astuetz.viewpager.extensions), which no
 * registry serves: only what this app calls.
 */
package com.astuetz.viewpager.extensions;

import android.view.View;

/** Makes the tab view for each page of a SwipeyTabs strip. */
public interface TabsAdapter {
	View getView(int position);
}
