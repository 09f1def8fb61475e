/*
 * Drives the guest's screens in Robolectric against the test server and synced sample files: Home
 * to Category, a category to ItemList, an item to the detail pager, and search to SearchMenu. The
 * host does not run started activities, so next and started take the wanted intent from the
 * application's record and build that activity by hand. Category, ItemList and the detail pager
 * each open with a demo-licence notice that must be dismissed. Lists load in the background, so
 * helpers wait for an adapter and then settle the looper before reading rows. OrderTest reuses
 * these static helpers.
 */
package com.belvezo.measymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The guest's way through the menu: categories, items, search, item detail pager. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Every test starts with a running server, stored settings for table 1 and freshly synced
	 * files.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.storeSettings(1, "Table 1");
		TestSupport.syncSampleFiles();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Builds the next activity started with class cls, as the host would. */
	static <T extends Activity> T next(Class<T> cls) {
		return started(cls).get();
	}

	/**
	 * Intents for other classes are skipped, so a leftover intent from an earlier screen is not
	 * built. The test fails when no intent for cls remains, and setup takes the found activity
	 * through to a resumed, visible state.
	 */
	static <T extends Activity> ActivityController<T> started(Class<T> cls) {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
		assertNotNull(cls.getSimpleName() + " not started", intent);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The system back key, then the host ends the finished screen. */
	static void leaveWithBackKey(ActivityController<?> screen) {
		// Sends both key-down and key-up because Activity acts on back at key-up. The activity
		// only finishes itself, so the controller then plays the host's pause, stop and destroy.
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	/** Lets queued work and a layout pass run. */
	static void settle() {
		// Runs the main-looper work due within 100 ms of fake time, which covers posted callbacks
		// and the layout pass that lists need before their rows exist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the latest dialog; its listener runs through the main looper. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		settle();
	}

	/** Dismisses the demo-licence notice with its No button. */
	static void noToDemo() {
		press(DialogInterface.BUTTON_NEGATIVE);
	}

	/** The view a dialog was given with setView. */
	static View custom(AlertDialog dialog) {
		// A view given with setView sits inside android.R.id.custom, so its first child there is
		// the test's EditText or picker.
		return ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	static void click(AdapterView<?> list, int position) {
		// getChildAt only finds rows already laid out, which is why callers settle first; the
		// position also serves as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Home's menu button, then the category grid once it is loaded. */
	static Category openCategory() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.btnMenu).performClick();
		Category category = next(Category.class);
		noToDemo();
		// The grid fills from a background load, so the test waits for an adapter before reading
		// rows.
		assertTrue(TestSupport.waitFor(() -> category.listview.getAdapter() != null));
		settle();
		return category;
	}

	static ItemList openItemList(int position) {
		Category category = openCategory();
		click(category.listview, position);
		ItemList itemList = next(ItemList.class);
		noToDemo();
		assertTrue(TestSupport.waitFor(() -> itemList.listview.getAdapter() != null));
		settle();
		return itemList;
	}

	static MyMenuDetailContainer openDetail(int category, int item) {
		ItemList itemList = openItemList(category);
		click(itemList.listview, item);
		MyMenuDetailContainer detail = next(MyMenuDetailContainer.class);
		noToDemo();
		settle();
		return detail;
	}

	@Test
	@Config(qualifiers = "de")
	public void categoriesOfTheLanguageShowWithPicturesAndReload() {
		Category category = openCategory();
		// With the "de" qualifier only the two German category names show.
		assertEquals("Vorspeisen\nHauptgerichte\n", TestSupport.texts(category.listview));
		assertTrue(TestSupport.waitFor(() -> ((ImageView) category.listview.getChildAt(0)
				.findViewById(R.id.imgThumb)).getDrawable() != null));

		category.imgRefresh.performClick();
		// no rows of the list being refilled stay on show
		assertEquals("", TestSupport.texts(category.listview));
		assertTrue(TestSupport.waitFor(() -> category.listview.getAdapter() != null
				&& category.listview.getAdapter().getCount() == 2));
		settle();
		assertEquals("Vorspeisen\nHauptgerichte\n", TestSupport.texts(category.listview));
	}

	@Test
	public void categoryItemsShowNumberNameAndPrice() {
		ItemList itemList = openItemList(1);
		assertEquals("Main Dishes", itemList.txtTitle.getText().toString());
		assertEquals("No.3 . Beef Steak\n18.90 EUR\nNo.4 . Pasta Pomodoro\n11.50 EUR\n"
				+ "No.5 . Family Pasta\n32.00 EUR\n", TestSupport.texts(itemList.listview));
		assertTrue(itemList.onCreateOptionsMenu(new RoboMenu(itemList)));
	}

	@Test
	public void refreshShowsTheMenuAsSyncedSince() throws Exception {
		ItemList itemList = openItemList(1);
		File menu = new File(Environment.getExternalStorageDirectory(), "restaurant/menu_" + itemList.Category_ID + ".xml");
		String xml = new String(Files.readAllBytes(menu.toPath()), StandardCharsets.UTF_8);
		// Removes the first Table element from the synced menu file; the pattern is non-greedy and
		// lets "." match newlines, so exactly one item goes. A reload read from disk then lacks
		// Beef Steak.
		Files.write(menu.toPath(), xml.replaceFirst("(?s)<Table>.*?</Table>", "").getBytes(StandardCharsets.UTF_8));

		itemList.imgRefresh.performClick();
		assertEquals("", TestSupport.texts(itemList.listview));
		assertTrue(TestSupport.waitFor(() -> itemList.listview.getAdapter() != null));
		settle();
		assertEquals("No.4 . Pasta Pomodoro\n11.50 EUR\nNo.5 . Family Pasta\n32.00 EUR\n", TestSupport.texts(itemList.listview));
	}

	@Test
	public void searchFindsItemsOfEveryCategoryIgnoringCase() {
		Category category = openCategory();
		category.imgSearch.performClick();
		// Confirming the search dialog with nothing typed starts no screen.
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(category).getNextStartedActivity());

		category.imgSearch.performClick();
		((EditText) custom(dialog())).setText("EE");
		press(DialogInterface.BUTTON_POSITIVE);
		SearchMenu searchMenu = next(SearchMenu.class);
		assertTrue(TestSupport.waitFor(() -> searchMenu.listview.getAdapter() != null));
		settle();
		assertEquals("Green Salad\n5.00 EUR\nBeef Steak\n18.90 EUR\n", TestSupport.texts(searchMenu.listview));

		// ChangeQuantity is static and updates the buyNum view of the SearchMenu on show.
		SearchMenu.ChangeQuantity(3);
		assertEquals("3", ((TextView) searchMenu.findViewById(R.id.buyNum)).getText().toString());
	}

	@Test
	public void itemOpensPagerAtItAndPagingShowsTheNext() {
		MyMenuDetailContainer detail = openDetail(0, 0);
		// The strip's children are the previous, current and next titles, so child 1 is the
		// current page's title.
		TextView title = (TextView) ((ViewGroup) detail.findViewById(R.id.pager_title_strip))
				.getChildAt(1);
		assertEquals("No.1 . Tomato Soup  4.50EUR", title.getText().toString());
		assertTrue(TestSupport.texts(detail).contains("No.1 . Tomato Soup\n4.50 EUR\nFresh tomatoes with basil\n"));

		detail.mViewPager.setCurrentItem(1);
		settle();
		assertEquals("No.2 . Green Salad  5.00EUR", title.getText().toString());
		assertTrue(TestSupport.texts(detail).contains("No.2 . Green Salad\n5.00 EUR\n"));
	}

	@Test
	public void screensLeftWithTheBackKeyLeaveTheActivityList() {
		Category category = openCategory();
		click(category.listview, 0);
		ActivityController<ItemList> left = started(ItemList.class);
		noToDemo();
		leaveWithBackKey(left);
		// Home.activityList records open screens, and a screen left with the back key must drop
		// out of it.
		assertFalse(Home.activityList.contains(left.get()));

		ItemList itemList = openItemList(0);
		click(itemList.listview, 0);
		ActivityController<MyMenuDetailContainer> first = started(MyMenuDetailContainer.class);
		noToDemo();
		leaveWithBackKey(first);
		// The item list is still usable after a detail screen was left with the back key, unlike
		// after the nav-back button below.
		click(itemList.listview, 1);
		MyMenuDetailContainer second = next(MyMenuDetailContainer.class);
		noToDemo();
		// its back button also closes the screen before it, the item list
		second.imgNavBack.performClick();
		assertTrue(itemList.isFinishing());

		ActivityController<News> news = Robolectric.buildActivity(News.class).setup();
		leaveWithBackKey(news);
		assertFalse(Home.activityList.contains(news.get()));
	}
}
