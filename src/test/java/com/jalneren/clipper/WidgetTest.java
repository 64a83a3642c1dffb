/*
 * Robolectric tests of the home-screen stack widget. addWidget() registers a widget with the
 * shadow AppWidgetManager and returns its id. factoryFor() builds the widget service's item
 * factory for that id, and labels() inflates each item to read its label. One test acts as the
 * widget host, feeding the widget's StackView from the factory and tapping an item to check what
 * is copied. Others store a list choice per widget id through SettingsManager, and check that
 * configuring a widget in the free version stays cancelled.
 */
package com.jalneren.clipper;

import static com.jalneren.clipper.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.StackView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalneren.clipper.data.SettingsManager;
import com.jalneren.clipper.widget.ConfigurationActivity;
import com.jalneren.clipper.widget.StackWidgetProvider;
import com.jalneren.clipper.widget.StackWidgetService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private int addWidget() {
		// Returns the new widget's id, which the factory and the per-widget settings are keyed by.
		return shadowOf(AppWidgetManager.getInstance(context()))
				.createWidget(StackWidgetProvider.class, R.layout.widget_layout);
	}

	private RemoteViewsService.RemoteViewsFactory factoryFor(int appWidgetId) {
		StackWidgetService service = Robolectric.setupService(StackWidgetService.class);
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
				new Intent(context(), StackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		// Follows the host's order, onCreate then onDataSetChanged, before any count or view is
		// asked for.
		factory.onCreate();
		factory.onDataSetChanged();
		return factory;
	}

	private List<String> labels(RemoteViewsService.RemoteViewsFactory factory) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < factory.getCount(); i++) {
			// Applying with a null parent inflates the item as a detached view; only its label is
			// read.
			View item = factory.getViewAt(i).apply(context(), null);
			labels.add(((TextView) item.findViewById(R.id.clip_label)).getText().toString());
		}
		return labels;
	}

	@Test
	public void widgetStacksClipsAndATapCopiesOne() {
		ClipUtils clipUtils = new ClipUtils(context());
		clipUtils.addToClip("Shopping", "text/plain", "milk and bread", 0);
		clipUtils.addToClip("Address", "text/plain", "1 Main Street", 1);
		int appWidgetId = addWidget();

		RemoteViewsService.RemoteViewsFactory factory = factoryFor(appWidgetId);
		// Items follow the order the clips were added.
		assertEquals(Arrays.asList("Shopping", "Address"), labels(factory));
		View item = factory.getViewAt(1).apply(context(), null);
		assertEquals("1 Main Street", ((TextView) item.findViewById(R.id.clip_content)).getText().toString());
		assertFalse(((TextView) item.findViewById(R.id.clip_date)).getText().toString().isEmpty());
		// With the default colour mode, the yellow background shows and the blue one is gone.
		assertEquals(View.VISIBLE, item.findViewById(R.id.clip_background_yellow).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.clip_background_blue).getVisibility());

		// The host: the widget's stack holds the tap template, and shows the factory's items as a
		// collection's children, which carry their fill-in.
		final RemoteViewsService.RemoteViewsFactory items = factory;
		// The view inflated from widget_layout is cast to StackView; it carries the tap template
		// the items' fill-ins join with.
		StackView stack = (StackView) shadowOf(AppWidgetManager.getInstance(context())).getViewFor(appWidgetId);
		stack.setAdapter(new BaseAdapter() {
			public int getCount() { return items.getCount(); }
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				RemoteViews views = items.getViewAt(position);
				// The flag makes apply() treat the item as a collection child, so its fill-in
				// intent is wired to the stack's template as in a real host.
				views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
				return views.apply(context(), parent);
			}
		});
		stack.setDisplayedChild(1);
		// Bringing position 1 to the front and clicking it sends the merged intent; the idle lets
		// it be handled before the clipboard is read.
		stack.performItemClick(stack.getCurrentView(), 1, 1);
		idle();

		ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("1 Main Street", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void eachWidgetListsAsItsSettingSays() {
		ClipUtils clipUtils = new ClipUtils(context());
		clipUtils.addToClip("Shopping", "text/plain", "milk and bread", 0);
		clipUtils.addToClip("Address", "text/plain", "1 Main Street", 1);
		for (int i = 1; i <= 26; i++) {
			// Added with -1, these 26 go to the recent list, more than the 24 a widget shows.
			clipUtils.addToClip("Recent " + i, "text/plain", "copied " + i, -1);
		}
		int favorites = addWidget();
		int recent = addWidget();
		// Each widget id gets its own list: 1 for favorites, 2 for recent.
		new SettingsManager(context()).edit().putAppWidgetFavorite(favorites, 1).putAppWidgetFavorite(recent, 2).commit();

		// Only "Address", added with 1, counts as a favorite.
		assertEquals(Arrays.asList("Address"), labels(factoryFor(favorites)));
		List<String> recentLabels = labels(factoryFor(recent));
		assertEquals(24, recentLabels.size());
		// Newest first and capped at 24, so the list runs from "Recent 26" down to "Recent 3",
		// leaving out the two oldest.
		assertEquals("Recent 26", recentLabels.get(0));
		assertEquals("Recent 3", recentLabels.get(23));
	}

	@Test
	public void configurationInTheFreeVersionOffersTheUpgradeAndStaysCancelled() {
		int appWidgetId = addWidget();
		ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
				.setup().get();

		// The upgrade dialog shows as soon as the activity opens, with the result already set to
		// cancelled, so leaving at any point adds no configured widget.
		AlertDialog buy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.widget_upgrade_message), shadowOf(buy).getMessage().toString());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configuration).getResultCode());

		// Declining finishes the activity with the result still cancelled.
		buy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(configuration.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configuration).getResultCode());
	}
}
