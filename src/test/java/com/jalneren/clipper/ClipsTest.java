/*
 * Robolectric tests of the clip screens from the user's side: adding, editing, deleting, copying,
 * starring, viewing and sharing a clip from the grid's popup menu, the save rules of
 * PopupActivity, search, sort, emptying and clearing recents, and the Recent tab in both its
 * grouped and single-copy forms. Each test stores clips through ClipUtils or the provider, builds
 * MainActivity, then drives views and dialogs and reads back both what the grid shows and what the
 * table holds.
 */
package com.jalneren.clipper;

import static com.jalneren.clipper.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipsTest {
	private ClipUtils clipUtils;
	private MainActivity main;
	private GridView grid;

	@Before
	public void setUp() {
		loadersRunAtOnce();
		// Turned off so MainActivity does not start the guided tour, and nextStarted() returns the
		// activity a test triggered.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("hints", false).commit();
		clipUtils = new ClipUtils(context());
	}

	private void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advances the main looper clock by 100 ms rather than only idling, so work posted with a
		// short delay has also run before the grid is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		grid = find(main, R.id.clipGridView);
	}

	private List<String> labels() {
		return shown(grid, R.id.clip_label);
	}

	private void selectTab(int position) {
		main.getActionBar().selectTab(main.getActionBar().getTabAt(position));
		idle();
	}

	/** Taps a clip of the grid and returns the popup menu it opens. */
	private PopupMenu tapClip(int position) {
		// Passes only position and id; the item's click listener answers with a popup menu that
		// Robolectric records as the latest.
		grid.performItemClick(grid, position, 0);
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	private void pick(PopupMenu popup, int itemId) {
		// Calls the menu's listener directly with the chosen item, as a real tap would, then lets
		// the resulting work run.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		idle();
	}

	private List<String> visibleItems(Menu menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				titles.add(menu.getItem(i).getTitle().toString());
			}
		}
		return titles;
	}

	private PopupActivity startPopup(Intent intent) {
		return Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
	}

	private Intent nextStarted() {
		return shadowOf(main).getNextStartedActivity();
	}

	private void clickDialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	private List<String> stored(String selection) {
		List<String> labels = new ArrayList<String>();
		// Reads the table through the provider, so selection is a raw WHERE clause; rows come in
		// _ID order, oldest first.
		Cursor cursor = context().getContentResolver().query(Clip.CONTENT_URI, new String[] {Clip.LABEL_COLUMN},
				selection, null, Clip._ID);
		while (cursor.moveToNext()) {
			labels.add(cursor.getString(0));
		}
		cursor.close();
		return labels;
	}

	private ClipboardManager clipboard() {
		return (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Test
	public void addFromTheMenuSavesAClipThatTheListsShow() {
		startMain();
		shadowOf(main).clickMenuItem(R.id.menu_add);
		PopupActivity popup = startPopup(nextStarted());
		// Opened from the add menu, the popup hides the share button and offers Clip 1 as the
		// label.
		assertEquals(View.GONE, popup.findViewById(R.id.shareButton).getVisibility());
		assertEquals("Clip 1", ((EditText) popup.findViewById(R.id.editLabel)).getText().toString());

		((EditText) popup.findViewById(R.id.editLabel)).setText("Address");
		((EditText) popup.findViewById(R.id.editContent)).setText("1 Main Street");
		((CheckBox) popup.findViewById(R.id.mFavoriteCheckbox)).setChecked(true);
		popup.findViewById(R.id.saveButton).performClick();
		assertTrue(popup.isFinishing());
		idle();

		assertEquals(Arrays.asList("Address"), labels());
		selectTab(1);
		// The checked favourite box puts the clip on the Favorites tab as well.
		assertEquals(Arrays.asList("Address"), labels());
	}

	@Test
	public void thePopupNeedsLabelAndContentAndOffersALabel() {
		PopupActivity popup = startPopup(new Intent().putExtra(PopupActivity.EXTRA_CONTENT, "fresh milk for the week"));
		EditText label = popup.findViewById(R.id.editLabel);
		// The offered label is the first four words of the content.
		assertEquals("fresh milk for the", label.getText().toString());

		label.setText("");
		popup.findViewById(R.id.saveButton).performClick();
		assertEquals("Label and Content fields are required", ShadowToast.getTextOfLatestToast());
		// An empty label shows the toast, keeps the popup open and saves nothing.
		assertFalse(popup.isFinishing());
		assertTrue(stored(null).isEmpty());

		label.setText("Milk");
		((EditText) popup.findViewById(R.id.editContent)).setText("");
		((TextView) popup.findViewById(R.id.editContent)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Label and Content fields are required", ShadowToast.getTextOfLatestToast());
		assertTrue(stored(null).isEmpty());

		((EditText) popup.findViewById(R.id.editContent)).setText("fresh milk");
		((CheckBox) popup.findViewById(R.id.mFavoriteCheckbox)).setChecked(true);
		((TextView) popup.findViewById(R.id.editContent)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(popup.isFinishing());
		// The checked box saves the clip with favorite = 1.
		assertEquals(Arrays.asList("Milk"), stored("favorite=1"));
	}

	@Test
	public void aTakenLabelAsksToOverwrite() {
		clipUtils.addToClip("Milk", "text/plain", "old milk", 0);
		clipUtils.addToClip("Bread", "text/plain", "rye", -1);
		PopupActivity popup = startPopup(new Intent().putExtra(PopupActivity.EXTRA_LABEL, "Bread")
				.putExtra(PopupActivity.EXTRA_CONTENT, "white bread"));
		popup.findViewById(R.id.saveButton).performClick();
		// A recent clip with that label is no clip of the lists: saved at once.
		assertTrue(popup.isFinishing());

		popup = startPopup(new Intent().putExtra(PopupActivity.EXTRA_LABEL, "Milk")
				.putExtra(PopupActivity.EXTRA_CONTENT, "new milk"));
		popup.findViewById(R.id.saveButton).performClick();
		// Milk is a list clip, so the same label opens an overwrite question instead of saving.
		assertFalse(popup.isFinishing());
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(popup.isFinishing());
		// Declining keeps the popup open and leaves the table as it was.
		assertEquals(Arrays.asList("Milk", "Bread", "Bread"), stored(null));

		popup.findViewById(R.id.saveButton).performClick();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(popup.isFinishing());
		// Overwriting removes the old Milk row and inserts a new one, so Milk moves to the end of
		// _ID order and holds the new content.
		assertEquals(Arrays.asList("Bread", "Bread", "Milk"), stored(null));
		assertEquals(Arrays.asList("Milk"), stored("content='new milk'"));
	}

	@Test
	public void editChangesThatClip() {
		clipUtils.addToClip("Milk", "text/plain", "milk", 0);
		clipUtils.addToClip("Bread", "text/plain", "bread", 1);
		startMain();
		// Position 1 is Bread, the favourite, so the popup opens with the box checked.
		pick(tapClip(1), R.id.popup_edit);
		PopupActivity popup = startPopup(nextStarted());
		assertEquals("Bread", ((EditText) popup.findViewById(R.id.editLabel)).getText().toString());
		assertTrue(((CheckBox) popup.findViewById(R.id.mFavoriteCheckbox)).isChecked());

		((EditText) popup.findViewById(R.id.editLabel)).setText("Rye");
		((EditText) popup.findViewById(R.id.editContent)).setText("rye bread loaf");
		((CheckBox) popup.findViewById(R.id.mFavoriteCheckbox)).setChecked(false);
		popup.findViewById(R.id.saveButton).performClick();
		idle();

		// Rye shows where Bread was, after Milk.
		assertEquals(Arrays.asList("Milk", "Rye"), labels());
		Cursor cursor = context().getContentResolver().query(Clip.CONTENT_URI, null, "label='Rye'", null, null);
		cursor.moveToFirst();
		assertEquals("rye bread loaf", cursor.getString(cursor.getColumnIndex(Clip.CONTENT_COLUMN)));
		// The counts are worked out again on save: "rye bread loaf" has 3 words and 3 + 1 + 5 + 1
		// + 4 = 14 characters.
		assertEquals(3, cursor.getInt(cursor.getColumnIndex(Clip.WORDS_COLUMN)));
		assertEquals(14, cursor.getInt(cursor.getColumnIndex(Clip.LENGTH_COLUMN)));
		assertEquals(0, cursor.getInt(cursor.getColumnIndex(Clip.FAVORITE_COLUMN)));
		cursor.close();
	}

	@Test
	public void deleteAsksThenRemoves() {
		clipUtils.addToClip("Milk", "text/plain", "milk", 0);
		clipUtils.addToClip("Bread", "text/plain", "bread", 0);
		startMain();
		pick(tapClip(0), R.id.popup_delete);
		// Cancelling the question keeps both clips.
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Milk", "Bread"), labels());

		pick(tapClip(0), R.id.popup_delete);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Position 0 is Milk, so only Bread remains in the grid and in the table.
		assertEquals(Arrays.asList("Bread"), labels());
		assertEquals(Arrays.asList("Bread"), stored(null));
	}

	@Test
	public void copyPutsTheClipOnTheClipboard() {
		clipUtils.addToClip("Page", "text/html", "<b>hi</b>", 0);
		startMain();
		pick(tapClip(0), R.id.popup_copy);

		ClipData clip = clipboard().getPrimaryClip();
		assertEquals("<b>hi</b>", clip.getItemAt(0).getText().toString());
		assertEquals("Page", clip.getDescription().getLabel().toString());
		// The clip goes on the clipboard with its own label and MIME type, not as plain text.
		assertEquals("text/html", clip.getDescription().getMimeType(0));
	}

	@Test
	public void starAndUnstar() {
		clipUtils.addToClip("Milk", "text/plain", "milk", 0);
		clipUtils.addToClip("Bread", "text/plain", "bread", 0);
		startMain();
		PopupMenu popup = tapClip(1);
		// The menu of a clip that is not a favourite offers Add to favorites rather than the
		// remove item.
		assertEquals(Arrays.asList("Copy", "Add to favorites", "Share", "View", "Edit", "Delete"), visibleItems(popup.getMenu()));
		pick(popup, R.id.popup_favorites_add);
		selectTab(1);
		assertEquals(Arrays.asList("Bread"), labels());

		popup = tapClip(0);
		// On the Favorites tab Bread is at position 0, and its menu swaps the add item for remove.
		assertTrue(popup.getMenu().findItem(R.id.popup_favorites_remove).isVisible());
		assertFalse(popup.getMenu().findItem(R.id.popup_favorites_add).isVisible());
		pick(popup, R.id.popup_favorites_remove);
		// Unstarring on the Favorites tab drops the clip from that list.
		assertEquals(Collections.emptyList(), labels());
	}

	@Test
	public void detailsShowTheClip() {
		clipUtils.addToClip("Note", "text/plain", "three short words", 0);
		startMain();
		pick(tapClip(0), R.id.popup_view);
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, nextStarted()).setup().get();

		assertEquals("Note", text(details, R.id.clip_label));
		assertEquals("three short words", text(details, R.id.clip_content));
		assertEquals("Words: 3", text(details, R.id.clip_words));
		// "three short words" is 5 + 1 + 5 + 1 + 5 = 17 characters.
		assertEquals("Characters: 17", text(details, R.id.clip_length));
		assertEquals("Type: text/plain", text(details, R.id.clip_type));
		// A stored clip shows its date, not the clipboard text used below.
		assertNotEquals("Currently clipped", text(details, R.id.clip_date));
		details.findViewById(R.id.okButton).performClick();
		assertTrue(details.isFinishing());

		details = Robolectric.buildActivity(DetailsActivity.class,
				new Intent().putExtra(DetailsActivity.EXTRA_CONTENT, "on the clipboard")).setup().get();
		// With only EXTRA_CONTENT the screen treats the text as the live clipboard: a fixed label
		// and date, and 16 characters for "on the clipboard".
		assertEquals("My Clipboard", text(details, R.id.clip_label));
		assertEquals("Currently clipped", text(details, R.id.clip_date));
		assertEquals("Words: 3", text(details, R.id.clip_words));
		assertEquals("Characters: 16", text(details, R.id.clip_length));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void shareOffersAChooser() {
		clipUtils.addToClip("Note", "text/plain", "share me", 0);
		startMain();
		pick(tapClip(0), R.id.popup_share);

		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent, with the label as subject and the content as
		// text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Note", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void searchFiltersByLabelOrContentUntilClosed() {
		clipUtils.addToClip("Milk", "text/plain", "fresh milk", 0);
		clipUtils.addToClip("Bread", "text/plain", "rye", 1);
		clipUtils.addToClip("Butter", "text/plain", "goes on bread", 0);
		startMain();
		// Search starts on the Favorites tab, where only Bread would show.
		selectTab(1);
		SearchView search = find(main, R.id.action_search);
		searchPart(search, "search_button").performClick();
		EditText query = searchPart(search, "search_src_text");
		query.setText("read");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		// "read" matches Bread by its label and Butter by its content, though Butter is not a
		// favourite, so results come from all clips; Milk matches neither.
		assertEquals(Arrays.asList("Bread", "Butter"), labels());

		searchPart(search, "search_close_btn").performClick();
		idle();
		assertEquals("", query.getText().toString());
		// The first close only empties the text and leaves the results.
		assertEquals(Arrays.asList("Bread", "Butter"), labels());
		searchPart(search, "search_close_btn").performClick();
		idle();
		assertTrue(search.isIconified());
		// The second close collapses the view and brings back the Favorites list.
		assertEquals(Arrays.asList("Bread"), labels());
	}

	private static <T extends View> T searchPart(SearchView search, String name) {
		// These parts have framework ids that are reached by name.
		return search.findViewById(search.getResources().getIdentifier(name, "id", "android"));
	}

	@Test
	public void sortIsSavedAndReordersTheGrid() {
		clipUtils.addToClip("Milk", "text/plain", "bb", 0);
		clipUtils.addToClip("Bread", "text/plain", "aaa", 0);
		clipUtils.addToClip("Apples", "text/plain", "c", 0);
		startMain();
		assertEquals(Arrays.asList("Milk", "Bread", "Apples"), labels());

		// Content lengths are 2, 3 and 1. Date keeps insertion order; Name sorts by label; Content
		// gives aaa, bb, c; Length gives 1, 2, 3.
		String[] orders = {"Milk Bread Apples", "Apples Bread Milk", "Bread Milk Apples", "Apples Milk Bread"};
		// Going from 3 down to 0 makes each choice change the order shown.
		for (int mode = 3; mode >= 0; mode--) {
			shadowOf(main).clickMenuItem(R.id.menu_sort);
			AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(Arrays.asList("Date", "Name", "Content", "Length"), itemsOf(sort));
			shadowOf(sort).clickOnItem(mode);
			idle();
			// The choice is also saved as the sort mode.
			assertEquals(mode, main.getSettingsManager().getSortMode());
			assertEquals(Arrays.asList(orders[mode].split(" ")), labels());
		}
	}

	private static List<String> itemsOf(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		for (CharSequence item : shadowOf(dialog).getItems()) {
			items.add(item.toString());
		}
		return items;
	}

	@Test
	public void emptyDeletesAllAndClearsTheClipboard() {
		startMain();
		shadowOf(main).clickMenuItem(R.id.menu_empty);
		// With no clips, a toast reports that nothing is stored.
		assertEquals("Clipboard is already empty", ShadowToast.getTextOfLatestToast());

		clipUtils.addToClip("Milk", "text/plain", "milk", 1);
		clipUtils.addToClip("Bread", "text/plain", "bread", -1);
		clipUtils.copyToClipboard("bread");
		// The rows now include a favourite and a recent one, and the clipboard holds text, so
		// emptying asks first.
		shadowOf(main).clickMenuItem(R.id.menu_empty);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);

		assertTrue(stored(null).isEmpty());
		assertEquals(Collections.emptyList(), labels());
		// Emptying deletes the recent rows too and replaces the clipboard with empty text.
		assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void clearRecentKeepsTheOtherClips() {
		clipUtils.addToClip("Milk", "text/plain", "milk", 1);
		clipUtils.addToClip("Bread", "text/plain", "bread", 0);
		clipUtils.addToClip("Copied", "text/plain", "copied", -1);
		startMain();
		shadowOf(main).clickMenuItem(R.id.menu_clear_recents);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);

		// Only the favorite = -1 row is deleted.
		assertEquals(Arrays.asList("Milk", "Bread"), stored(null));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void recentTabGroupsTheNewest24ByDay() {
		long day = 24L * 60 * 60 * 1000;
		long today = System.currentTimeMillis();
		addRecent("yesterday", "yesterday text", today - day);
		// Twenty-five recents today plus one from yesterday make 26, more than the 24 the Recent
		// tab shows.
		for (int i = 1; i <= 25; i++) {
			addRecent("today " + i, "today " + i + " text", today);
		}
		clipUtils.addToClip("Kept", "text/plain", "kept", 0);
		startMain();
		selectTab(2);

		ExpandableListView list = find(main, R.id.expandableList);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// With only 24 shown and yesterday's clip the oldest, one day group remains, and its
		// newest clip, today 25, comes first.
		assertEquals(1, groups.getGroupCount());
		assertEquals(24, groups.getChildrenCount(0));
		assertEquals("today 25 text", ((Map<String, String>) groups.getChild(0, 0)).get("content"));

		list.expandGroup(0);
		// With group 0 expanded, flat position 0 is its header and position 1 its first child,
		// today 25.
		list.performItemClick(list, 1, 0);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(Arrays.asList("Copy", "Share", "View", "Add", "Remove"), visibleItems(popup.getMenu()));
		pick(popup, R.id.popup_add);
		Intent add = nextStarted();
		assertEquals(PopupActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("today 25 text", add.getStringExtra(PopupActivity.EXTRA_CONTENT));
		startPopup(add).findViewById(R.id.saveButton).performClick();
		// Saving from Add stores a list clip labelled today 25 beside Kept.
		assertEquals(Arrays.asList("Kept", "today 25"), stored("favorite>=0"));

		// The same menu, still for today 25, now deletes that recent row, and today 24 moves to
		// the top of the group.
		pick(popup, R.id.popup_delete);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(stored("favorite=-1").contains("today 25"));
		assertEquals("today 24 text", ((Map<String, String>) list.getExpandableListAdapter().getChild(0, 0)).get("content"));
	}

	@Test
	public void recentTabInSingleCopyShowsTheClipboard() {
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("copyMode", "3").commit();
		// In mode 3 the Recent tab shows the live clipboard rather than stored recents.
		clipUtils.copyToClipboard("live text");
		startMain();
		selectTab(2);

		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(Arrays.asList("live text"), shown(grid, R.id.clip_content));
		PopupMenu popup = tapClip(0);
		// A clipboard entry offers no copy, edit or delete.
		assertEquals(Arrays.asList("Share", "View", "Add"), visibleItems(popup.getMenu()));
		pick(popup, R.id.popup_view);
		Intent view = nextStarted();
		assertEquals("live text", view.getStringExtra(DetailsActivity.EXTRA_CONTENT));
		// View sends only the content, which DetailsActivity shows as the clipboard.
		assertFalse(view.hasExtra(DetailsActivity.EXTRA_LABEL));

		pick(popup, R.id.popup_add);
		startPopup(nextStarted()).findViewById(R.id.saveButton).performClick();
		idle();
		// Add saves the clipboard text as the only stored clip, and the grid keeps showing the
		// clipboard.
		assertEquals(Arrays.asList("live text"), stored(null));
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(Arrays.asList("live text"), shown(grid, R.id.clip_content));
	}
}
