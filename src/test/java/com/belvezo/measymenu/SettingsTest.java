/*
 * Tests the settings path behind Home's password gate, where the settings button asks for a
 * password and the right one starts SettingPreferences. Row 0 of that list opens ServerSetting and
 * row 1 opens SelectColor. Each test starts a RestaurantServer and stores room 1, Table 1. The
 * helpers chain the screens: enterPassword answers the gate, settings passes it with admin, entry
 * clicks a list row and returns the intent it started, and next checks that intent's target and
 * builds that activity. The colour tests click ColorPickerDialog swatches found by their
 * background colour and read colours back from ColorDrawable backgrounds.
 */
package com.belvezo.measymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		Home.activityList.clear();
		TestSupport.startServer();
		// A stored server and room let Home open normally instead of starting ServerSetting, as it
		// does in ServerSettingTest.
		TestSupport.storeSettings(1, "Table 1");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void passwordGateOpensSettingsWhoseEntriesOpenServerSettingAndColours() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// "secret" is refused with a wrongpassword toast and starts nothing; settings() below then
		// passes the gate with admin.
		enterPassword(home, "secret");
		assertEquals(home.getString(R.string.wrongpassword), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		SettingPreferences settings = settings(home);
		// The other tests rely on these row positions: 0 for ServerSetting, 1 for SelectColor.
		assertEquals(ServerSetting.class.getName(), entry(settings, 0).getComponent().getClassName());
		assertEquals(SelectColor.class.getName(), entry(settings, 1).getComponent().getClassName());
	}

	@Test
	public void changePasswordNeedsOldOneAndConfirmationThenGateTakesNewOne() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		SettingPreferences settings = settings(home);
		ServerSetting server = next(entry(settings, 0), ServerSetting.class);
		// ChangePassword is reached only through this button on ServerSetting.
		server.btnChangepassword.performClick();
		ChangePassword change = next(shadowOf(server).getNextStartedActivity(), ChangePassword.class);

		// The first try has the right old password but a confirmation that differs, which gives
		// passwordnotmatch. The second has a matching confirmation but a wrong old password, which
		// gives wrongpassword.
		change.txtOldPassword.setText("admin");
		change.txtNewPassword.setText("table9");
		change.txtConfirmPassword.setText("table8");
		change.btnSave.performClick();
		assertEquals(change.getString(R.string.passwordnotmatch), ShadowToast.getTextOfLatestToast());
		change.txtOldPassword.setText("nimda");
		change.txtConfirmPassword.setText("table9");
		change.btnSave.performClick();
		assertEquals(change.getString(R.string.wrongpassword), ShadowToast.getTextOfLatestToast());
		// Neither failed try stores Password or closes the screen; while Password is absent, admin
		// is the password the gate accepts.
		assertFalse(TestSupport.prefs().contains("Password"));
		assertFalse(change.isFinishing());

		// Only the old password changes here; the new password and the confirmation both still
		// hold table9.
		change.txtOldPassword.setText("admin");
		change.btnSave.performClick();
		assertTrue(change.isFinishing());
		assertEquals("table9", TestSupport.prefs().getString("Password", ""));

		// Once table9 is stored, admin is refused and only the new password opens
		// SettingPreferences.
		enterPassword(home, "admin");
		assertEquals(home.getString(R.string.wrongpassword), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		enterPassword(home, "table9");
		assertEquals(SettingPreferences.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedColoursGoToThemeXmlAndHomeRepaintsFromIt() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		SelectColor colors = next(entry(settings(home), 1), SelectColor.class);
		// Each pick opens the picker, clicks the swatch of that colour and expects the dialog to
		// close. The button then shows the chosen colour as its background.
		pick(colors.btnButtonColor, Color.RED);
		assertEquals(Color.RED, background(colors.btnButtonColor));
		pick(colors.btnBackgroundColor, Color.BLUE);
		pick(colors.btnTitleBackground, Color.GREEN);
		colors.btnSave.performClick();

		File theme = new File(Environment.getExternalStorageDirectory(), "restaurant/Theme/theme.xml");
		String xml = new String(Files.readAllBytes(theme.toPath()), StandardCharsets.UTF_8);
		// Each colour is written as its decimal int right after its name element, so the check
		// builds the same string from Color.RED.
		assertTrue(xml, xml.contains("<name>ButtonColor</name><color>" + Color.RED + "</color>"));
		Intent restart = shadowOf(colors).getNextStartedActivity();
		assertEquals(Home.class.getName(), restart.getComponent().getClassName());

		// the restarted Home must take the colours from theme.xml
		TestSupport.prefs().edit().remove("ButtonColor").remove("BackgroundColor")
				.remove("TitleBackgroundColor").commit();
		Home again = Robolectric.buildActivity(Home.class, restart).setup().get();
		// The button colour goes to both the menu and setting buttons; the background and title
		// colours go to their layouts.
		assertEquals(Color.RED, background(again.btnMenu));
		assertEquals(Color.RED, background(again.btnSetting));
		assertEquals(Color.BLUE, background(again.backgroundLayout));
		assertEquals(Color.GREEN, background(again.titleLayout));
	}

	@Test
	public void cancelClosesColoursWithoutSaving() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		SelectColor colors = next(entry(settings(home), 1), SelectColor.class);
		pick(colors.btnButtonColor, Color.RED);
		// Cancel finishes the screen without writing the picked RED to prefs and without creating
		// theme.xml.
		colors.btnCancel.performClick();
		assertTrue(colors.isFinishing());
		assertFalse(TestSupport.prefs().contains("ButtonColor"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "restaurant/Theme/theme.xml").exists());
	}

	@Test
	public void backAsksToExitNoKeepsYesFinishesEveryScreenAndEndsProcess() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		SettingPreferences settings = settings(home);

		// The exit dialog is recognised by exitmessage appearing anywhere among its visible texts.
		AlertDialog ask = pressBack(home);
		assertTrue(TestSupport.texts(ask.getWindow().getDecorView()).contains(home.getString(R.string.exitmessage)));
		// No keeps Home, the separate settings screen and the process alive.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(home.isFinishing());
		assertFalse(settings.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// Yes finishes both screens, including SettingPreferences, and kills the process.
		// ShadowProcess records the kill, so the test JVM keeps running.
		pressBack(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
		assertTrue(settings.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static AlertDialog pressBack(Home home) {
		// A full press, down then up, is dispatched, and the looper is idled before the latest
		// AlertDialog is read.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		return ask;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void enterPassword(Home home, String password) {
		// edtPassword is nulled first so waitFor can tell when the click has created a fresh
		// password field. The dialog holding that field is then the latest AlertDialog.
		home.edtPassword = null;
		home.btnSetting.performClick();
		assertTrue(TestSupport.waitFor(() -> home.edtPassword != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		home.edtPassword.setText(password);
		// Idling after the positive button runs the toast or activity start before the caller
		// checks for them.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static SettingPreferences settings(Home home) {
		enterPassword(home, "admin");
		return next(shadowOf(home).getNextStartedActivity(), SettingPreferences.class);
	}

	private static Intent entry(SettingPreferences settings, int position) {
		// With a null view, position serves as both position and id; the row's listener starts an
		// activity, which is read back as the next started intent.
		settings.getListView().performItemClick(null, position, position);
		return shadowOf(settings).getNextStartedActivity();
	}

	private static <T extends Activity> T next(Intent intent, Class<T> type) {
		// Fails if the intent targets another class. Otherwise the activity is built from that
		// intent, so its extras reach setup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void pick(View part, int color) {
		part.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The swatch search must run inside ColorPickerDialog's window, not another dialog's.
		assertTrue(picker instanceof ColorPickerDialog);
		swatch(picker.getWindow().getDecorView(), color).performClick();
		// Clicking a swatch must close the picker.
		assertFalse(picker.isShowing());
	}

	private static View swatch(View v, int color) {
		// Depth-first search, hidden views included, for a clickable TextView whose ColorDrawable
		// background is exactly this colour. The first match wins, and null means none was found.
		if (v instanceof TextView && v.hasOnClickListeners() && background(v) == color) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = swatch(((ViewGroup) v).getChildAt(i), color);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int background(View v) {
		// Any background that is not a ColorDrawable, or no background at all, reads as 0.
		return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
	}
}
