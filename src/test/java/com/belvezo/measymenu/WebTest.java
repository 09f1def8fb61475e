/*
 * Tests the screens that reach the server through the web: slider and news pages loaded into
 * WebViews, promotion details fetched from RestaurantServer, and waiter calls. Each test starts
 * with room 2, Table 2 stored and the sample files already in external storage. The last test
 * swaps in its own HttpServer, which drops, refuses or accepts each waiter call in turn, and
 * checks the alert every title-bar screen shows for each outcome.
 */
package com.belvezo.measymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	@Before
	public void setUp() throws Exception {
		Home.activityList.clear();
		TestSupport.startServer();
		TestSupport.storeSettings(2, "Table 2");
		// The sample xml and images are copied in directly, so the screens start as they would
		// after a sync without one being run.
		TestSupport.syncSampleFiles();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** The page's promotion link calls roid.getPromotion(id); Robolectric runs no script, so call it. */
	private static Intent clickPromotion(Activity screen, int webViewId, int id) throws Exception {
		WebView web = (WebView) screen.findViewById(webViewId);
		// The slider page comes from the stored server with abbreviation en; the height value is
		// not checked.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(TestSupport.baseUrl() + "slider.php?abbreviation=en&height="));
		// getPromotion is called by reflection because only the app knows the interface's class.
		// It must return "run" and start PromotionDetail with the id in the Pro_Id extra.
		Object roid = shadowOf(web).getJavascriptInterface("roid");
		assertEquals("run", roid.getClass().getMethod("getPromotion", int.class).invoke(roid, id));
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(PromotionDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getIntExtra("Pro_Id", 0));
		return detail;
	}

	@Test
	public void homeAndPromotionsSlidersOpenThePromotion() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Home and Promotions load the same slider page into WebViews with different ids.
		clickPromotion(home, R.id.webView1, 1);
		Promotions promotions = Robolectric.buildActivity(Promotions.class).setup().get();
		clickPromotion(promotions, R.id.webview, 2);
	}

	@Test
	public void promotionDetailShowsTheServersPromotion() throws Exception {
		Promotions promotions = Robolectric.buildActivity(Promotions.class).setup().get();
		PromotionDetail detail = Robolectric.buildActivity(PromotionDetail.class,
				clickPromotion(promotions, R.id.webview, 1)).setup().get();
		// The promotion's texts appear only after loading, so waitFor polls until its name shows.
		// The prices then read 9.9 EUR and 11.5 EUR after their labels.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(detail).contains("Pasta Pomodoro")));
		String shown = TestSupport.texts(detail);
		assertTrue(shown, shown.contains(detail.getString(R.string.promoteprice) + " 9.9 EUR"));
		assertTrue(shown, shown.contains(detail.getString(R.string.oldprice) + " 11.5 EUR"));
		assertTrue(shown, shown.contains("Pasta Tuesday: our Pasta Pomodoro for less"));
		ImageView picture = (ImageView) detail.findViewById(R.id.imgPreview);
		// The picture shows up separately from the texts, so it needs its own wait.
		assertTrue(TestSupport.waitFor(() -> picture.getDrawable() != null));
	}

	@Test
	public void unknownPromotionShowsTheAlert() throws Exception {
		Promotions promotions = Robolectric.buildActivity(Promotions.class).setup().get();
		PromotionDetail detail = Robolectric.buildActivity(PromotionDetail.class,
				clickPromotion(promotions, R.id.webview, 99)).setup().get();
		View alert = detail.findViewById(R.id.txtAlert);
		assertTrue(TestSupport.waitFor(() -> alert.getVisibility() == View.VISIBLE
				&& detail.findViewById(R.id.prgLoading).getVisibility() == View.GONE));
	}

	@Test
	public void newsLoadsTheServersNewsPage() {
		News news = Robolectric.buildActivity(News.class).setup().get();
		WebView web = (WebView) news.findViewById(R.id.webview);
		// News loads news.html from the stored ServerUrl with nothing added.
		assertEquals(TestSupport.baseUrl() + "news.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void homeCallsTheWaiterToTheTable() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.btnCallwaiter).performClick();
		String sent = home.getString(R.string.waiteralert);
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& sent.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		// Home's button works without wifiOn, and exactly one call reaches the server, carrying
		// the stored RoomId 2 as a string.
		assertEquals(Collections.singletonList("2"), TestSupport.server.waiterCalls());
	}

	@Test
	public void titleBarCallNeedsWifi() {
		News news = Robolectric.buildActivity(News.class).setup().get();
		news.findViewById(R.id.imgCallwaiter).performClick();
		// Before wifiOn the title-bar button shows this toast and sends nothing.
		assertEquals("Please Open Wifi", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.server.waiterCalls().isEmpty());

		TestSupport.wifiOn();
		news.findViewById(R.id.imgCallwaiter).performClick();
		// The server records the call before the alert is checked, and afterwards it still holds
		// exactly one call for room 2.
		assertTrue(TestSupport.waitFor(() -> !TestSupport.server.waiterCalls().isEmpty()));
		String sent = news.getString(R.string.waiteralert);
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& sent.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		assertEquals(Arrays.asList("2"), TestSupport.server.waiterCalls());
	}

	@Test
	public void callWaiterScreenWithServerDownSaysCannotConnectAndClosesOnOk() {
		// The server stops before the screen is built, so its request fails; OK on the
		// cannotconnected alert finishes the screen.
		TestSupport.stopServer();
		CallWaiter screen = Robolectric.buildActivity(CallWaiter.class).setup().get();
		String down = screen.getString(R.string.cannotconnected);
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& down.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void eachTitleBarWaiterCallShowsItsOwnOutcome() throws Exception {
		TestSupport.wifiOn();
		// A one-element array lets the handler lambda read whichever outcome callWaiter set last.
		String[] answer = { "" };
		HttpServer own = TestSupport.ownServer(ex -> {
			// GET requests are always answered OK so the screens can load; other requests, such as
			// the waiter call, follow answer[0].
			if (ex.getRequestMethod().equals("GET") || answer[0].equals("called")) {
				TestSupport.reply(ex, 200, "OK");
			} else if (answer[0].equals("refused")) {
				TestSupport.reply(ex, 503, "The kitchen is closed");
			} else {
				ex.close(); // the connection drops before any reply
			}
		});
		try {
			// Two browse screens from BrowseTest plus News and Promotions, each of whose title-bar
			// buttons is tried with all three outcomes.
			Activity[] screens = { BrowseTest.openCategory(), BrowseTest.openItemList(0),
					Robolectric.buildActivity(News.class).setup().get(), Robolectric.buildActivity(Promotions.class).setup().get() };
			for (Activity screen : screens) {
				// A dropped connection shows the generic alert text, a 503 shows the server's
				// body, and a 200 shows waiteralert.
				callWaiter(screen, answer, "dropped", screen.getString(R.string.alert));
				callWaiter(screen, answer, "refused", "The kitchen is closed");
				callWaiter(screen, answer, "called", screen.getString(R.string.waiteralert));
			}
		} finally {
			// Stops with no delay even after a failed assertion, freeing the port for later tests.
			own.stop(0);
		}
	}

	/**
	 * Sets the outcome before the click, then waits for a showing alert whose trimmed message
	 * equals the expected text. It dismisses that alert so the next call's alert is the one found.
	 */
	private static void callWaiter(Activity screen, String[] answer, String outcome, String shown) {
		answer[0] = outcome;
		screen.findViewById(R.id.imgCallwaiter).performClick();
		assertTrue(screen.getClass().getSimpleName() + " " + outcome, TestSupport.waitFor(() -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && alert.isShowing() && shown.equals(shadowOf(alert).getMessage().toString().trim());
		}));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}
}
