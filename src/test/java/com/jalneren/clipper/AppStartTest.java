/*
 * Robolectric tests of what a user meets on launch: the three tabs with stored clips in the grid,
 * the guided tour that opens on a first start, its tab-to-page link, and how the hide box on the
 * tour's last page decides whether later starts open the tour again.
 */
package com.jalneren.clipper;

import static com.jalneren.clipper.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.jalneren.clipper.guidedtour.GuidedTourActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		loadersRunAtOnce();
	}

	@Test
	public void startShowsTabsAndStoredClips() {
		ClipUtils clipUtils = new ClipUtils(context());
		clipUtils.addToClip("Shopping", "text/plain", "milk and bread", 0);
		clipUtils.addToClip("Address", "text/plain", "1 Main Street", 1);
		// Favourite values 0 and 1 put a clip in the lists; -1 marks a recent clip, which the All
		// Clips grid leaves out below.
		clipUtils.addToClip(null, "text/plain", "recent only", -1);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();

		assertEquals(3, main.getActionBar().getTabCount());
		assertEquals("All Clips", main.getActionBar().getTabAt(0).getText());
		assertEquals("Favorites", main.getActionBar().getTabAt(1).getText());
		assertEquals("Recent", main.getActionBar().getTabAt(2).getText());
		GridView grid = find(main, R.id.clipGridView);
		assertEquals(java.util.Arrays.asList("Shopping", "Address"), shown(grid, R.id.clip_label));
		assertEquals(java.util.Arrays.asList("milk and bread", "1 Main Street"), shown(grid, R.id.clip_content));
	}

	@Test
	public void guidedTourOpensOnFirstStartUntilHiddenAndFromHelp() {
		// With fresh preferences the hints setting reads true, so setup alone starts the tour.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Intent tourIntent = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(GuidedTourActivity.class.getName(), tourIntent.getComponent().getClassName());

		GuidedTourActivity tour = Robolectric.buildActivity(GuidedTourActivity.class, tourIntent).setup().get();
		ViewPager pager = find(tour, R.id.pager);
		// The strip's first child holds one Button per title, which is what the loop below reads.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) find(tour, R.id.swipey_tabs)).getChildAt(0);
		String[] titles = tour.getResources().getStringArray(R.array.swipe_titles);
		assertEquals(7, titles.length);
		assertEquals(titles.length, pager.getAdapter().getCount());
		assertEquals(titles.length, tabs.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((Button) tabs.getChildAt(i)).getText().toString());
		}
		assertTrue(tabs.getChildAt(0).isSelected());

		// Tab 6 is the last of the 7 free titles; the click must move both the page and the
		// selected tab.
		tabs.getChildAt(6).performClick();
		assertEquals(6, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(6).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		// The box and the button are found inside the pager's pages once the last page is current.
		CheckBox hideHint = pager.findViewById(R.id.hideHint);
		hideHint.setChecked(true);
		pager.findViewById(R.id.continueButton).performClick();

		assertTrue(tour.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tour).getResultCode());
		// Continuing with the box checked stores hints as false, the key the next start reads.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("hints", true));

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No tour on this start, yet the help menu item still opens it.
		assertNull(shadowOf(second).getNextStartedActivity());
		second.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertEquals(GuidedTourActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void continueWithoutTheBoxKeepsTheTour() {
		GuidedTourActivity tour = Robolectric.buildActivity(GuidedTourActivity.class).setup().get();
		ViewPager pager = find(tour, R.id.pager);
		// Jumps straight to the last page, where the continue button is.
		pager.setCurrentItem(6);
		pager.findViewById(R.id.continueButton).performClick();

		assertTrue(tour.isFinishing());
		// An unchecked box leaves hints at its default of true, so the tour would open again on
		// the next start.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("hints", true));
	}
}
