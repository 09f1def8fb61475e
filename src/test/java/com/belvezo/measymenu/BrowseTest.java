package com.belvezo.measymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The guest's way through the menu: categories, items, search, item detail pager. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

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
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
		assertNotNull(cls.getSimpleName() + " not started", intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets queued work and a layout pass run. */
	static void settle() {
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
		return ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Home's menu button, then the category grid once it is loaded. */
	static Category openCategory() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.btnMenu).performClick();
		Category category = next(Category.class);
		noToDemo();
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
		assertEquals("Vorspeisen\nHauptgerichte\n", TestSupport.texts(category.listview));
		assertTrue(TestSupport.waitFor(() -> ((ImageView) category.listview.getChildAt(0)
				.findViewById(R.id.imgThumb)).getDrawable() != null));

		category.imgRefresh.performClick();
		assertTrue(TestSupport.waitFor(() -> category.listview.getAdapter().getCount() == 2));
		settle();
		assertEquals("Vorspeisen\nHauptgerichte\n", TestSupport.texts(category.listview));
	}

	@Test
	public void categoryItemsShowNumberNameAndPrice() {
		ItemList itemList = openItemList(1);
		assertEquals("Main Dishes", itemList.txtTitle.getText().toString());
		assertEquals("No.3 . Beef Steak\n18.90 EUR\nNo.4 . Pasta Pomodoro\n11.50 EUR\n"
				+ "No.5 . Family Pasta\n32.00 EUR\n", TestSupport.texts(itemList.listview));
	}

	@Test
	public void searchFindsItemsOfEveryCategoryIgnoringCase() {
		Category category = openCategory();
		category.imgSearch.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(category).getNextStartedActivity());

		category.imgSearch.performClick();
		((EditText) custom(dialog())).setText("EE");
		press(DialogInterface.BUTTON_POSITIVE);
		SearchMenu searchMenu = next(SearchMenu.class);
		assertTrue(TestSupport.waitFor(() -> searchMenu.listview.getAdapter() != null));
		settle();
		assertEquals("Green Salad\n5.00 EUR\nBeef Steak\n18.90 EUR\n", TestSupport.texts(searchMenu.listview));
	}

	@Test
	public void itemOpensPagerAtItAndPagingShowsTheNext() {
		MyMenuDetailContainer detail = openDetail(0, 0);
		TextView title = (TextView) ((ViewGroup) detail.findViewById(R.id.pager_title_strip))
				.getChildAt(1);
		assertEquals("No.1 . Tomato Soup  4.50EUR", title.getText().toString());
		assertTrue(TestSupport.texts(detail).contains("No.1 . Tomato Soup\n4.50 EUR\nFresh tomatoes with basil\n"));

		detail.mViewPager.setCurrentItem(1);
		settle();
		assertEquals("No.2 . Green Salad  5.00EUR", title.getText().toString());
		assertTrue(TestSupport.texts(detail).contains("No.2 . Green Salad\n5.00 EUR\n"));
	}
}
