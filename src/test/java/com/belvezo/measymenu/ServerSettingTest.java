/*
 * Drives the ServerSetting screen in Robolectric against a RestaurantServer that is started fresh
 * for each test. The save helper fills the five form fields and presses Save. The tests then check
 * what Save leaves behind: the ServerUrl preference, the files copied into the restaurant folder
 * of external storage, the room picker dialog, and the room that a restarted Home then shows. The
 * static Home.activityList is cleared first so activities from an earlier test do not carry over.
 */
package com.belvezo.measymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

	@Before
	public void setUp() throws Exception {
		// Home.activityList is static and outlives a single test, so it is emptied before each
		// one.
		Home.activityList.clear();
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void saveSyncsEveryFileThenThePickedRoomShowsOnHome() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// With no settings stored, Home starts another screen on its own; that intent is reused
		// here to build ServerSetting.
		Intent settingIntent = shadowOf(home).getNextStartedActivity();
		ServerSetting setting = Robolectric.buildActivity(ServerSetting.class, settingIntent).setup().get();
		save(setting, TestSupport.address(), "mail@example.com");

		// The room list does not appear at once after Save, so waitFor idles the main looper for
		// up to ten seconds until the list dialog is showing.
		assertTrue(TestSupport.waitFor(() -> roomPicker() != null));
		ListAdapter rooms = roomPicker().getListView().getAdapter();
		// The sample data lists three rooms, with Terrace 7 third, at index 2.
		assertEquals(3, rooms.getCount());
		assertEquals("Terrace 7", rooms.getItem(2));
		assertEquals(TestSupport.baseUrl(), TestSupport.prefs().getString("ServerUrl", ""));
		// Every file in the server data dir's xml and upload/images folders must exist directly in
		// the local restaurant folder under its bare file name, with no subfolders kept.
		File local = new File(Environment.getExternalStorageDirectory(), "restaurant");
		for (String folder : new String[] { "xml", "upload/images" }) {
			try (Stream<java.nio.file.Path> files = Files.list(TestSupport.dataDir().resolve(folder))) {
				files.forEach(f -> assertTrue(f.getFileName().toString(), new File(local, f.getFileName().toString()).isFile()));
			}
		}

		// Picking index 2 stores Terrace 7 with id 7. ServerSetting then starts an activity, which
		// is built here as Home to check that the title shows the room.
		shadowOf(roomPicker()).clickOnItem(2);
		assertEquals("Terrace 7", TestSupport.prefs().getString("RoomName", ""));
		assertEquals(7, TestSupport.prefs().getInt("RoomId", 0));
		Intent restart = shadowOf(setting).getNextStartedActivity();
		home = Robolectric.buildActivity(Home.class, restart).setup().get();
		assertEquals("Terrace 7", ((TextView) home.findViewById(R.id.txtTableNumber)).getText().toString());
	}

	@Test
	public void anEmptyRequiredFieldSyncsNothing() {
		ServerSetting setting = Robolectric.buildActivity(ServerSetting.class).setup().get();
		// An empty email must stop Save before anything is synced: a form_alert toast, no
		// ServerUrl stored and no table.xml written.
		save(setting, TestSupport.address(), "");
		assertEquals(setting.getString(R.string.form_alert), ShadowToast.getTextOfLatestToast());
		assertFalse(TestSupport.prefs().contains("ServerUrl"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "restaurant/table.xml").exists());

		// An empty address is refused the same way.
		save(setting, "", "mail@example.com");
		assertFalse(TestSupport.prefs().contains("ServerUrl"));
	}

	@Test
	public void anAddressEndingInASlashGetsThePortBeforeTheSlash() {
		ServerSetting setting = Robolectric.buildActivity(ServerSetting.class).setup().get();
		save(setting, "localhost/", "mail@example.com");
		assertEquals("http://localhost:81/belvezo/", TestSupport.prefs().getString("ServerUrl", ""));
	}

	@Test
	public void anUnreachableServerAsksToCheckTheSetting() {
		// Wi-Fi is reported as connected, so the failure must come from reaching localhost:81
		// rather than from a missing network.
		TestSupport.wifiOn();
		ServerSetting setting = Robolectric.buildActivity(ServerSetting.class).setup().get();
		save(setting, "localhost:81", "mail@example.com");
		String expected = setting.getString(R.string.pleasecheckserversetting);
		// The error dialog arrives later, so waitFor polls until the latest dialog is an
		// AlertDialog whose message is pleasecheckserversetting.
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& expected.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()))));
	}

	/**
	 * Fills the fields in the order of the ids below, using fixed company data plus the given
	 * address and email, then clicks Save. Both arrays must keep the same length and order.
	 */
	private static void save(Activity setting, String address, String email) {
		int[] fields = { R.id.txtServerUrl, R.id.txtCompanyName, R.id.txtCompanyAddress, R.id.txtTelephone, R.id.txtEmail };
		String[] values = { address, "Chez Test", "Main Street 1", "555 0100", email };
		for (int i = 0; i < fields.length; i++) {
			((EditText) setting.findViewById(fields[i])).setText(values[i]);
		}
		setting.findViewById(R.id.btnSave).performClick();
	}

	/** The shown dialog listing the rooms, or null. */
	private static AlertDialog roomPicker() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog that has a list view counts as the picker, so a message-only
		// alert gives null here.
		return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null ? (AlertDialog) d : null;
	}
}
