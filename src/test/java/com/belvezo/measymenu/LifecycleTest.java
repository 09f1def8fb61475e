/*
 * Follows Home's side paths. These are an update offer downloaded and handed to the package
 * installer, a same-version check that shows nothing, and a language choice that changes which
 * category names show. They also cover the demo notice leading to register, which refuses a key,
 * and the about screen's version text. Each test starts with an empty Home.activityList, the test
 * server, settings for table 2 and synced files. Each next screen is built by hand from the intent
 * the previous one recorded.
 */
package com.belvezo.measymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Before
	public void setUp() throws Exception {
		Home.activityList.clear();
		TestSupport.startServer();
		TestSupport.storeSettings(2, "Table 2");
		TestSupport.syncSampleFiles();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// versionCode 2 on the server is above the installed app's, so Home's start-up check
		// offers the update with the updateInfo text.
		Files.write(TestSupport.dataDir().resolve("update/version.properties"),
				"versionCode=2\nversionName=1.1\nupdateInfo=Faster menu\n".getBytes("UTF-8"));
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("Faster menu"));

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's listener runs through the main looper, so the looper is idled before the
		// progress dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download runs off the main thread, and the installer intent is recorded only after
		// it ends, when progress must read 100.
		assertTrue(TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
		assertEquals(100, progress.getProgress());
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file Uri, and the downloaded bytes must equal the server's
		// app.apk exactly.
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(TestSupport.dataDir().resolve("update/app.apk")),
				Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void sameVersionOnServerShowsNoDialog() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Runs after Home's own check on the same serial executor, so Home's answer is in by then.
		List<Boolean> answers = new ArrayList<Boolean>();
		// Only checkUpdateCompleted matters here; the download callbacks stay empty because no
		// download is started.
		new UpdateManager(home, new UpdateManager.UpdateCallback() {
			public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
				answers.add(hasUpdate);
			}

			public void downloadProgressChanged(int progress) {
			}

			public void downloadCompleted(Boolean success, CharSequence errorMsg) {
			}

			public void downloadCanceled() {
			}
		}).checkUpdate();
		assertTrue(TestSupport.waitFor(() -> !answers.isEmpty()));
		// With the server's version unchanged, hasUpdate is false and no alert appears.
		assertFalse(answers.get(0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void chosenLanguageIsStoredAndCategoryShowsItsFile() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.btnLanguage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(14); // Deutsch
		// The choice is stored as the abbreviation "de", and Home restarts itself through a
		// recorded intent, which is built next.
		assertEquals("de", TestSupport.prefs().getString("Abbreviation", ""));

		Intent restart = shadowOf(home).getNextStartedActivity();
		Home again = Robolectric.buildActivity(Home.class, restart).setup().get();
		again.findViewById(R.id.btnMenu).performClick();
		Category category = Robolectric.buildActivity(Category.class,
				shadowOf(again).getNextStartedActivity()).setup().get();
		// The wait covers the background category load, and the English name must not show beside
		// the German ones.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(category).contains("Vorspeisen")));
		assertFalse(TestSupport.texts(category).contains("Starters"));
	}

	@Test
	public void demoNoticeOpensRegisterWhichRefusesTheKeyAndStoresNothing() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.btnMenu).performClick();
		Category category = Robolectric.buildActivity(Category.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		AlertDialog demo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(TestSupport.texts(demo.getWindow().getDecorView())
				.contains(home.getString(R.string.demoversion)));

		// The notice's positive button starts register from Category.
		demo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent toRegister = shadowOf(category).getNextStartedActivity();
		assertEquals(register.class.getName(), toRegister.getComponent().getClassName());
		register screen = Robolectric.buildActivity(register.class, toRegister).setup().get();
		((EditText) screen.findViewById(R.id.edtKey)).setText("ABCD-EFGH-1234");
		// The test server refuses this key, so the invalid toast shows and no licensekey
		// preference is written.
		screen.findViewById(R.id.btn_registed).performClick();
		String refused = home.getString(R.string.licenseinvalid);
		assertTrue(TestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(TestSupport.prefs().contains("licensekey"));
	}

	@Test
	public void emptyKeyIsRefusedWithoutAskingTheServer() {
		register screen = Robolectric.buildActivity(register.class).setup().get();
		screen.findViewById(R.id.btn_registed).performClick();
		// Shown at once: no request went out to wait for.
		assertEquals(screen.getString(R.string.licenseinvalid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheInstalledVersionName() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.btnAboutus).performClick();
		Activity about = Robolectric.buildActivity(AboutUs.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Ver : 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
	}
}
