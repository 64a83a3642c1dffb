/*
 * Stand-in for the ViewPagerExtensions library (com.astuetz.viewpager.extensions), which no
 * registry serves: only what this app calls.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** One tab of a SwipeyTabs strip. */
public class SwipeyTabButton extends Button {
	public SwipeyTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
