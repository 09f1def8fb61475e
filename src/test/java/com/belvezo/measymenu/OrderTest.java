/*
 * Covers both halves of YourOrder. One is the local order in DBHelper, filled from the detail
 * pager and changed or cleared from its list. The other is table 1's lines on the server, shown
 * with their status, filtered by status and changed through the server. Reservation sends the
 * local order and empties it only on success. http talks to the test server directly to set up or
 * read lines that the app does not create. The three pass-through shadows let the real tab host
 * run, so the tab views can be clicked.
 */
package com.belvezo.measymenu;

import static com.belvezo.measymenu.BrowseTest.click;
import static com.belvezo.measymenu.BrowseTest.custom;
import static com.belvezo.measymenu.BrowseTest.dialog;
import static com.belvezo.measymenu.BrowseTest.next;
import static com.belvezo.measymenu.BrowseTest.noToDemo;
import static com.belvezo.measymenu.BrowseTest.press;
import static com.belvezo.measymenu.BrowseTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The local order, sending it to the server, and the server's order lines with their status. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { OrderTest.RealTabActivity.class, OrderTest.RealTabHost.class, OrderTest.RealTabSpec.class })
public class OrderTest {
	/**
	 * Robolectric's own shadows of TabActivity, TabHost and TabSpec hand out a new empty TabHost
	 * and only record tabs; these leave all three to the framework, so YourOrder gets the layout's
	 * android:id/tabhost and its tabs really switch.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Rows added through this helper show up in the app's screens, and the app's changes are read
	// back through it.
	DBHelper db;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.storeSettings(1, "Table 1");
		TestSupport.syncSampleFiles();
		db = new DBHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		db.close();
		TestSupport.stopServer();
	}

	// form, when given, is sent as the request body, and the reply body is returned as UTF-8 text.
	// getInputStream throws on an error status, which fails the test.
	static String http(String method, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The table's lines on the server. */
	static JSONArray serverLines() throws Exception {
		// Each entry wraps its fields, such as menu_name, count, price and order_id, in an "order"
		// object.
		return new org.json.JSONObject(http("GET", "api/get-orderlist-by-tableid.php?table_id=1", null))
				.getJSONArray("data");
	}

	/** Home, a category, its cart button. */
	static YourOrder openYourOrder() {
		ItemList itemList = BrowseTest.openItemList(0);
		itemList.btnCart.performClick();
		YourOrder order = next(YourOrder.class);
		// Confirms the dialog that YourOrder shows when it opens.
		press(DialogInterface.BUTTON_POSITIVE);
		return order;
	}

	/** The pager's current page. */
	static View page(MyMenuDetailContainer detail) {
		return detail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + detail.mViewPager.getCurrentItem()).getView();
	}

	/** Adds count of the pager's current item with its add button. */
	static TextView add(MyMenuDetailContainer detail, String count) {
		View page = page(detail);
		// The count typed in the dialog is added to the local order, and txtCart then shows the
		// total quantity in the order.
		page.findViewById(R.id.btnQuantity).performClick();
		((EditText) custom(dialog())).setText(count);
		press(DialogInterface.BUTTON_POSITIVE);
		return (TextView) page.findViewById(R.id.txtCart);
	}

	/** Picks a value in the quantity dialog as a guest turning the picker would. */
	static void pick(int value) {
		// setValueInternal with notify set to true is the picker's own path for a user change, so
		// its value-change listener fires as if the wheel turned.
		ReflectionHelpers.callInstanceMethod(custom(dialog()), "setValueInternal",
				ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
		press(DialogInterface.BUTTON_POSITIVE);
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void addedItemsFormTheLocalOrderWithTaxAndCanBeChanged() {
		ItemList itemList = BrowseTest.openItemList(0);
		click(itemList.listview, 0);
		MyMenuDetailContainer detail = next(MyMenuDetailContainer.class);
		noToDemo();
		settle();
		// Two of the first item and then one of the second give a cart count of 3, shown on both
		// pages.
		assertEquals("2", add(detail, "2").getText().toString());
		detail.mViewPager.setCurrentItem(1);
		settle();
		assertEquals("3", add(detail, "1").getText().toString());
		detail.mViewPager.setCurrentItem(0);
		settle();
		assertEquals("3", ((TextView) page(detail).findViewById(R.id.txtCart)).getText().toString());
		detail.finish();

		itemList.btnCart.performClick();
		YourOrder order = next(YourOrder.class);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestSupport.waitFor(() -> order.listOrdering.getAdapter() != null));
		settle();
		assertEquals("No.1 . Tomato Soup\nx 2\n4.50 EUR\n9.00 EUR\nOrdered\n"
				+ "No.2 . Green Salad\nx 1\n5.00 EUR\n5.00 EUR\nOrdered\n", TestSupport.texts(order.listOrdering));
		// Subtotal 9.00 + 5.00 = 14.00; 10% tax adds 1.40, giving 15.40. The label prints the tax
		// as 1.4 without padding.
		assertEquals("15.40 EUR", order.txtTotalOrdering.getText().toString());
		assertEquals("Total (Tax 10.0% :1.4EUR)", order.txtTotalLabelOrdering.getText().toString());

		click(order.listOrdering, 0);
		// Soup set to 3: 13.50 + 5.00 = 18.50, plus 1.85 tax gives 20.35.
		pick(3);
		assertTrue(TestSupport.waitFor(() -> order.txtTotalOrdering.getText().toString().equals("20.35 EUR")));
		click(order.listOrdering, 1);
		// The negative button deletes the salad line: 13.50 plus 1.35 tax leaves 14.85.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(TestSupport.waitFor(() -> order.txtTotalOrdering.getText().toString().equals("14.85 EUR")));
		settle();
		assertEquals("No.1 . Tomato Soup\nx 3\n4.50 EUR\n13.50 EUR\nOrdered\n", TestSupport.texts(order.listOrdering));

		order.btnClearOrdering.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestSupport.waitFor(() -> order.txtTotalOrdering.getText().toString().equals(".00 EUR")));
		assertEquals(0, db.getAllData().size());
	}

	@Test
	public void reservationSendsTheOrderForTheTable() throws Exception {
		TestSupport.wifiOn();
		db.addData(11, "No.1 . Tomato Soup", 2, 4.5, 0);
		db.addData(21, "No.3 . Beef Steak", 1, 18.9, 0);
		YourOrder order = openYourOrder();
		order.btnReservation.performClick();
		Reservation reservation = next(Reservation.class);
		reservation.btnSend.performClick();
		// With no name entered, send shows form_alert and posts nothing.
		assertEquals(reservation.getString(R.string.form_alert), message());

		reservation.edtName.setText("Anna");
		reservation.edtPhone.setText("555 123");
		reservation.rdoTakeaway.setChecked(true);
		reservation.btnSend.performClick();
		// RESERVATION_ID is stored once the server accepts the post.
		assertTrue(TestSupport.waitFor(() -> !TestSupport.prefs().getString("RESERVATION_ID", "").isEmpty()));
		settle();
		assertEquals(reservation.getString(R.string.ok_alert), message());
		JSONArray lines = serverLines();
		assertEquals(2, lines.length());
		assertEquals("No.1 . Tomato Soup", lines.getJSONObject(0).getJSONObject("order").getString("menu_name"));
		assertEquals(2, lines.getJSONObject(0).getJSONObject("order").getInt("count"));
		assertEquals(18.9, lines.getJSONObject(1).getJSONObject("order").getDouble("price"), 0.001);
		// A successful send empties the local table.
		assertEquals(0, db.getAllData().size());

		press(DialogInterface.BUTTON_POSITIVE);
		reservation.btnSend.performClick();
		// A second send with the local order now empty is refused with no_order.
		assertEquals(reservation.getString(R.string.no_order), message());
	}

	@Test
	public void ordersSentAfterAnEmptyFirstLoadShowOnTheServerTab() throws Exception {
		TestSupport.wifiOn();
		YourOrder order = openYourOrder();
		assertTrue(TestSupport.waitFor(() -> order.txtTotal.getText().toString().equals(".00 EUR")));
		// A line is added on the server after the app's first, empty load, and switching to tab 0
		// must load it.
		http("POST", "api/add-reservation.php", "table_id=1&name=Anna&phone=&comment=&order_type=dining"
				+ "&menu_id=11&menu_name=Tomato+Soup&quantity=2&price=4.5");
		order.tabhost.getTabWidget().getChildTabViewAt(0).performClick();
		assertTrue(TestSupport.waitFor(() -> order.listOrder.getVisibility() == View.VISIBLE && order.listOrder.getCount() == 1));
	}

	@Test
	public void anErrorPageForTheOrderListShowsAnEmptyServerList() throws Exception {
		TestSupport.wifiOn();
		// With every request answered by 503, the server list shows no lines and the total stays
		// .00 instead of failing.
		HttpServer own = TestSupport.ownServer(ex -> TestSupport.reply(ex, 503, "Service Unavailable"));
		try {
			YourOrder order = openYourOrder();
			assertTrue(TestSupport.waitFor(() -> order.txtTotal.getText().toString().equals(".00 EUR")));
		} finally {
			own.stop(0);
		}
	}

	@Test
	public void failedPostKeepsTheOrder() {
		db.addData(11, "Tomato Soup", 1, 4.5, 0);
		Reservation reservation = Robolectric.buildActivity(Reservation.class).setup().get();
		reservation.edtName.setText("Anna");
		// The server stops after the screen is built, so the post fails: failed_alert shows, the
		// line stays in the table and no RESERVATION_ID is saved.
		TestSupport.stopServer();
		reservation.btnSend.performClick();
		assertTrue(TestSupport.waitFor(() -> dialog() != null && dialog().isShowing()
				&& message().equals(reservation.getString(R.string.failed_alert))));
		assertEquals(1, db.getAllData().size());
		assertEquals("", TestSupport.prefs().getString("RESERVATION_ID", ""));
	}

	@Test
	public void serverTabListsLinesByStatusAndRefusesChangingPreparedOnes() throws Exception {
		TestSupport.wifiOn();
		http("POST", "api/add-reservation.php", "table_id=1&name=Anna&phone=&comment=&order_type=dining"
				+ "&menu_id=11&menu_name=Tomato+Soup&quantity=2&price=4.5"
				+ "&menu_id=21&menu_name=Beef+Steak&quantity=1&price=18.9");
		String steak = serverLines().getJSONObject(1).getJSONObject("order").getString("order_id");
		// Status 3 on the steak line is shown as Preparing by the adapter's mapping.
		http("GET", "admin/set-status.php?order_id=" + steak + "&status=3", null);

		YourOrder order = openYourOrder();
		assertTrue(TestSupport.waitFor(() -> order.listOrder.getAdapter() != null));
		order.tabhost.getTabWidget().getChildTabViewAt(0).performClick();
		assertTrue(TestSupport.waitFor(() -> order.listOrder.getVisibility() == View.VISIBLE && order.listOrder.getCount() == 2));
		settle();
		// Server prices print as received, such as 4.5, while line totals go through the
		// two-decimal format, such as 9.00.
		assertEquals("Tomato Soup\nx 2\n4.5 EUR\n9.00 EUR\nOrdered\nBeef Steak\nx 1\n18.9 EUR\n18.90 EUR\nPreparing\n",
				TestSupport.texts(order.listOrder));

		// The status-3 filter leaves only the steak line.
		order.orderStatus3.performClick();
		settle();
		assertEquals("Beef Steak\nx 1\n18.9 EUR\n18.90 EUR\nPreparing\n", TestSupport.texts(order.listOrder));
		click(order.listOrder, 0);
		press(DialogInterface.BUTTON_NEGATIVE);
		// Deleting a line already in preparation is refused with cannotdeletethisorder.
		assertEquals(order.getString(R.string.cannotdeletethisorder), message());
		press(DialogInterface.BUTTON_POSITIVE);

		// After this filter the soup line is row 0 again.
		order.orderStatus0.performClick();
		settle();
		click(order.listOrder, 0);
		// Picking 4 sends the new count to the server, then the list reloads with both lines.
		pick(4);
		assertTrue(TestSupport.waitFor(() -> {
			try {
				return serverLines().getJSONObject(0).getJSONObject("order").getInt("count") == 4;
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue(TestSupport.waitFor(() -> order.prgLoading.getVisibility() == View.GONE
				&& order.listOrder.getVisibility() == View.VISIBLE && order.listOrder.getCount() == 2));
		settle();
		click(order.listOrder, 0);
		// Deleting the still-ordered soup line is allowed, and the server keeps only the steak
		// line.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(TestSupport.waitFor(() -> order.listOrder.getVisibility() == View.VISIBLE && order.listOrder.getCount() == 1));
		assertEquals(1, serverLines().length());
		assertFalse(serverLines().toString().contains("Tomato Soup"));
	}
}
