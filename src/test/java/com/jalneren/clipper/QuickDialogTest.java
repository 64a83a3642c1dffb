/*
 * Robolectric tests of the quick clip dialog. Each test seeds clips through ClipUtils or
 * addRecent, opens the dialog with open() and switches lists and views with choose(). It then
 * checks the stack view, the timeline, the clipboard and the latest toast. open() must run before
 * choose(), frontLabel() or tapFront(), since these read the dialog and stack fields it sets. A
 * second open() replaces those fields, which lets one test check what a new dialog keeps from the
 * last one.
 */
package com.jalneren.clipper;

import static com.jalneren.clipper.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.StackView;
import android.widget.TextView;

import com.jalneren.clipper.data.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickDialogTest {
	/**
	 * Reassigned by each open(), so after a second open() only the newest dialog is checked.
	 */
	private ClipperDialogActivity dialog;
	private StackView stack;

	@Before
	public void setUp() {
		loadersRunAtOnce();
	}

	private void open() {
		dialog = Robolectric.buildActivity(ClipperDialogActivity.class).setup().get();
		// Lets queued work run so the stack's adapter is filled before counts are read.
		idle();
		stack = find(dialog, R.id.stack_view);
	}

	private void choose(int itemId) {
		// clickMenuItem goes through the dialog's own item handling; the idle afterwards lets the
		// reloaded list settle.
		shadowOf(dialog).clickMenuItem(itemId);
		idle();
	}

	private String copied() {
		ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		// getPrimaryClip() is null when nothing was copied, so a missing copy fails the test with
		// a NullPointerException.
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void tappingAStackedClipCopiesItAndCloses() {
		ClipUtils clipUtils = new ClipUtils(context());
		clipUtils.addToClip("Milk", "text/plain", "milk", 0);
		clipUtils.addToClip("Bread", "text/plain", "bread", 1);
		open();
		assertEquals(View.VISIBLE, stack.getVisibility());
		// The list shown at first holds both seeded clips.
		assertEquals(2, stack.getAdapter().getCount());

		// Bringing the second card to the front keeps the click's position 1 in step with the
		// current view; the click copies "bread", shows a toast and finishes the dialog.
		stack.setDisplayedChild(1);
		stack.performItemClick(stack.getCurrentView(), 1, 1);
		assertEquals("bread", copied());
		assertEquals(context().getString(R.string.toast_copied_text, "bread"), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void choosingAnotherListInStacksViewShowsItsClipsInFront() {
		ClipUtils clipUtils = new ClipUtils(context());
		clipUtils.addToClip("Shopping", "text/plain", "milk and bread", 0);
		clipUtils.addToClip("Address", "text/plain", "1 Main Street", 1);
		open();
		// Stacks view comes first so the list choices below fill the stack. All clips puts
		// "Shopping" (added first) in front, and favorites holds only "Address", the clip added
		// with 1.
		choose(R.id.menu_stacks);
		choose(R.id.menu_all_clips);
		assertEquals("Shopping", frontLabel());
		assertEquals("milk and bread", tapFront());
		choose(R.id.menu_favorites);
		assertEquals("Address", frontLabel());
		assertEquals("1 Main Street", tapFront());
		// Returning to all clips must put the new list's first card in front, not keep the
		// position from favorites.
		choose(R.id.menu_all_clips);
		assertEquals("Shopping", frontLabel());
		assertEquals("milk and bread", tapFront());
	}

	private String frontLabel() {
		return ((TextView) stack.getCurrentView().findViewById(R.id.clip_label)).getText().toString();
	}

	/** Taps the middle of the front card as a finger does and returns what it copied. */
	private String tapFront() {
		// Window coordinates of the card's top-left plus half its size give its centre; for
		// example, a 200x300 card at (40, 100) is tapped at (140, 250).
		int[] at = new int[2];
		stack.getCurrentView().getLocationInWindow(at);
		float x = at[0] + stack.getCurrentView().getWidth() / 2f;
		float y = at[1] + stack.getCurrentView().getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Sent to the decor view so the touch takes the normal dispatch path to whatever card lies
		// under the point; down and up are 50 ms apart.
		dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Moving the clock on by a second lets delayed and posted click handling run before the
		// clipboard is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		return copied();
	}

	@Test
	public void listsAndViewsAreChosenFromTheMenuAndRemembered() {
		ClipUtils clipUtils = new ClipUtils(context());
		clipUtils.addToClip("Milk", "text/plain", "milk", 0);
		clipUtils.addToClip("Bread", "text/plain", "bread", 1);
		// 26 recent entries are more than the recent list shows; the assertions below expect 24.
		for (int i = 1; i <= 26; i++) {
			addRecent("recent " + i, "recent " + i, System.currentTimeMillis());
		}
		open();
		choose(R.id.menu_favorites);
		assertEquals(1, stack.getAdapter().getCount());
		choose(R.id.menu_recent);
		// Of the 26 recent entries, 24 are listed.
		assertEquals(24, stack.getAdapter().getCount());

		choose(R.id.menu_timeline);
		ExpandableListView timeline = find(dialog, R.id.expandableList);
		assertEquals(View.VISIBLE, timeline.getVisibility());
		assertEquals(View.GONE, stack.getVisibility());
		// All entries were stamped with the current time, so group 0 holds the same 24 recent
		// entries.
		assertEquals(24, timeline.getExpandableListAdapter().getChildrenCount(0));

		// With no menu choice, the new dialog opens on the timeline again, so the view choice was
		// stored.
		open();
		timeline = find(dialog, R.id.expandableList);
		assertEquals(View.VISIBLE, timeline.getVisibility());
		timeline.expandGroup(0);
		// In the expanded list, flat position 0 is the group header and 1 its first child, here
		// the newest entry "recent 26".
		timeline.performItemClick(timeline, 1, 0);
		assertEquals("recent 26", copied());
		assertTrue(dialog.isFinishing());

		// The copy above finished that dialog; in a new one, choosing stacks and all clips brings
		// back the two-clip stack.
		open();
		choose(R.id.menu_stacks);
		choose(R.id.menu_all_clips);
		assertEquals(View.VISIBLE, stack.getVisibility());
		assertEquals(2, stack.getAdapter().getCount());
	}

	@Test
	public void singleCopyModeHasNoRecentList() {
		addRecent("recent 1", "recent 1", System.currentTimeMillis());
		// The assertions below expect the dialog, when copy mode is 3, to replace the stored
		// selection 2 with 0 and to hide the recent menu item.
		new SettingsManager(context()).edit().putSelectionMode(2).commit();
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("copyMode", "3").commit();
		new ClipUtils(context()).addToClip("Milk", "text/plain", "milk", 0);
		open();

		assertEquals(0, new SettingsManager(context()).getSelectionMode());
		// Only the one clip is listed; the recent entry added above is not.
		assertEquals(1, stack.getAdapter().getCount());
		// A PopupMenu gives an empty Menu to build into, so the visibility set by
		// onPrepareOptionsMenu can be read straight from it.
		Menu menu = new PopupMenu(dialog, stack).getMenu();
		dialog.onCreateOptionsMenu(menu);
		dialog.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_recent).isVisible());
	}

	@Test
	public void nothingToShowGivesTheEmptyTextAndHomeOpensTheApp() {
		open();
		// With nothing stored, the stack is hidden and the yellow empty view shows while the blue
		// one stays hidden.
		assertEquals(View.GONE, stack.getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.empty_view_yellow).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.empty_view_blue).getVisibility());

		choose(R.id.action_home);
		// Home starts MainActivity and finishes the dialog.
		Intent home = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}
}
