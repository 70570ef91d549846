/*
 * Exercises the restaurant list activity under Robolectric against the six seeded rows. It covers
 * the trial look of each row, the letter index, search filtering, taps on open and blocked rows,
 * and the trial notice. Helpers click rows through the ListView and wait for the background filter
 * to deliver a new cursor. They read names from column 1 of the adapter's rows and find analytics
 * calls in the lines FlurryAgent logs under its own tag.
 */
package com.evdanor.wwrestaurant;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WWRestaurantActivityTest {
	/**
	 * This is the expected order from the case-insensitive name sort, and indexes into this list
	 * are list positions.
	 */
	private static final List<String> ALL = asList("Bella's Pizzeria", "Dragon Wok", "Harbor Grill", "Olive Grove",
			"Sunrise Diner", "Taco Cantina");

	@Test
	public void listsRestaurantsAlphabeticallyWithTrialLook() {
		WWRestaurantActivity activity = Robolectric.buildActivity(WWRestaurantActivity.class).setup().get();
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		// Logos are in list order and match each row's id: Bella's is id 2, Dragon Wok 4, and so
		// on.
		int[] logos = { R.drawable.image_2, R.drawable.image_4, R.drawable.image_5, R.drawable.image_1,
				R.drawable.image_6, R.drawable.image_3 };
		assertEquals(ALL.size(), adapter.getCount());
		View row = null;
		for (int i = 0; i < ALL.size(); i++) {
			row = adapter.getView(i, row, list); // reuses the previous row, as the list does
			TextView text = row.findViewById(R.id.list_content);
			// Ids above 3 are the rows the trial blocks: Dragon Wok, Harbor Grill and Sunrise
			// Diner, drawn struck through in white on red.
			boolean blocked = adapter.getItemId(i) > 3;
			assertEquals(ALL.get(i), text.getText().toString());
			assertEquals(blocked, (text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
			assertEquals(blocked ? Color.RED : Color.rgb(230, 206, 255), ((ColorDrawable) text.getBackground()).getColor());
			assertEquals(blocked ? Color.WHITE : Color.BLACK, text.getCurrentTextColor());
			ImageView logo = row.findViewById(R.id.imgIcon);
			assertEquals(logos[i], shadowOf(logo.getDrawable()).getCreatedFromResId());
		}
		// The activity is expected to start an analytics session during setup.
		assertTrue(logged("onStartSession WWRestaurantActivity"));
	}

	@Test
	public void sectionIndexFollowsTheSwappedCursor() {
		WWRestaurantActivity activity = Robolectric.buildActivity(WWRestaurantActivity.class).setup().get();
		SimpleAlphaCursorAdapter adapter = (SimpleAlphaCursorAdapter) activity.getListAdapter();
		List<Object> sections = asList(adapter.getSections());
		// The alphabet starts with a space, so section indexes are looked up by letter rather than
		// assumed. Olive Grove sits at position 3.
		assertEquals(3, adapter.getPositionForSection(sections.indexOf("O")));
		assertEquals(1, adapter.getPositionForSection(sections.indexOf("C"))); // no C: the next, Dragon Wok
		assertEquals(sections.indexOf("T"), adapter.getSectionForPosition(5));

		// changeCursor goes through swapCursor, so the index now covers the filtered rows, where
		// Olive Grove comes after Dragon Wok and Harbor Grill.
		adapter.changeCursor(activity.myDbHelper.fetchAllRestaurantsPartial("o")); // Dragon, Harbor, Olive
		assertEquals(2, adapter.getPositionForSection(sections.indexOf("O")));
		assertEquals(sections.indexOf("H"), adapter.getSectionForPosition(1));
	}

	@Test
	public void searchNarrowsTheListAndComingBackShowsAll() throws InterruptedException {
		ActivityController<WWRestaurantActivity> controller = Robolectric.buildActivity(WWRestaurantActivity.class).setup();
		WWRestaurantActivity activity = controller.get();
		EditText search = activity.findViewById(R.id.searchtext);

		// The match ignores case, so GR finds both Grill and Grove.
		type(activity, search, "GR");
		assertEquals(asList("Harbor Grill", "Olive Grove"), names(activity));
		type(activity, search, "bella's");
		assertEquals(asList("Bella's Pizzeria"), names(activity));
		type(activity, search, "");
		assertEquals(ALL, names(activity));

		type(activity, search, "wok");
		// A pause and resume is expected to clear the search box and reload every row.
		controller.pause().resume();
		assertEquals("", search.getText().toString());
		assertEquals(ALL, names(activity));

		Cursor shown = activity.dataSource.getCursor();
		// Destroying the activity should close the cursor the list was showing.
		controller.pause().stop().destroy();
		assertTrue(shown.isClosed());
	}

	@Test
	public void tappingAnOpenRowShowsItsPage() throws Exception {
		WWRestaurantActivity activity = Robolectric.buildActivity(WWRestaurantActivity.class).setup().get();
		click(activity, ALL.indexOf("Olive Grove"));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RestaurantDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Olive Grove is id 1, so its page is asset 1.html and its logo is 1.JPG.
		assertEquals(1, intent.getIntExtra("rid", 0));
		assertEquals("1.JPG", intent.getStringExtra("logo"));

		RestaurantDetailActivity detail = Robolectric.buildActivity(RestaurantDetailActivity.class, intent).setup().get();
		WebView web = detail.findViewById(R.id.webview);
		assertEquals("file:///android_asset/1.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream page = detail.getAssets().open("1.html")) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>Olive Grove</h1>"));
		}
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// At 40 percent the title shows Loading..., and at 100 it shows the restaurant name.
		chrome.onProgressChanged(web, 40);
		assertEquals("Loading...", detail.getTitle().toString());
		chrome.onProgressChanged(web, 100);
		assertEquals("Olive Grove", detail.getTitle().toString());
	}

	@Test
	public void trialNoticeShowsAtStart() {
		Robolectric.buildActivity(WWRestaurantActivity.class).setup();
		// On a first launch the count is 1, far below the rating threshold, so the latest alert is
		// the trial notice.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertTrue(shadowOf(notice).getMessage().toString().contains("only the first 3 restaurants"));
	}

	@Test
	public void blockedRowOffersFullVersionInsteadOfThePage() {
		WWRestaurantActivity activity = Robolectric.buildActivity(WWRestaurantActivity.class).setup().get();
		// Dragon Wok has id 4, above the trial limit of 3, so a tap opens the upgrade dialog
		// instead of the page.
		click(activity, ALL.indexOf("Dragon Wok"));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Trial Version!", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.evdanor.wwrestaurant"), market.getData());
		// Only the store intent is started, and no detail page follows it.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(logged("logEvent GET_FULL_VERSION_AFTERFULL"));
	}

	private static void click(WWRestaurantActivity activity, int position) {
		ListView list = activity.getListView();
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	// The filter queries on its own thread, then posts the new cursor to the main looper.
	private static void type(WWRestaurantActivity activity, EditText box, String text) throws InterruptedException {
		Cursor before = activity.dataSource.getCursor();
		box.setText(text);
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
		// the posted cursor lands. If the cursor never changes, the loop gives up and the caller's
		// asserts fail.
		for (int i = 0; i < 500 && activity.dataSource.getCursor() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static List<String> names(WWRestaurantActivity activity) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = activity.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Column 1 is Name in the query's column order.
			names.add(((Cursor) adapter.getItem(i)).getString(1));
		}
		return names;
	}

	private static boolean logged(String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}
}
