/*
 * Checks Home's start-up. With complete settings it shows the room name and the version and starts
 * nothing; with settings missing it starts the settings screens. A second test installs a fake
 * launcher package whose own preference file sets LockAdmin, and checks that several screens then
 * open fullscreen. started drains the recorded intents, so each call sees only the starts since
 * the previous call.
 */
package com.belvezo.measymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.WindowManager;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** The screens started so far, newest first; reading them clears the record. */
	private static List<String> started(Home home) {
		List<String> names = new ArrayList<String>();
		// getNextStartedActivity removes the intent it returns, so the loop stops once the record
		// is empty; the package prefix is stripped to leave short class names.
		for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
			names.add(i.getComponent().getClassName().replace("com.belvezo.measymenu.", ""));
		}
		return names;
	}

	@Test
	public void showsRoomAndVersionOrAsksForSettings() throws Exception {
		TestSupport.startServer();
		TestSupport.storeSettings(2, "Table 2");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("[]", started(home).toString());
		assertEquals("Table 2", ((TextView) home.findViewById(R.id.txtTableNumber)).getText().toString());
		assertEquals("mEasyMenu Version:1.0", ((TextView) home.findViewById(R.id.txtCopyright)).getText().toString());

		// With RoomName gone only SettingPreferences is started; with every setting cleared,
		// ServerSetting is started as well.
		TestSupport.prefs().edit().remove("RoomName").commit();
		home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("[SettingPreferences]", started(home).toString());

		TestSupport.prefs().edit().clear().commit();
		home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("[SettingPreferences, ServerSetting]", started(home).toString());
	}

	@Test
	public void launcherLockMakesTheScreensFullscreen() throws Exception {
		TestSupport.startServer();
		TestSupport.storeSettings(2, "Table 2");
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "com.belvezo.launcher";
		launcher.applicationInfo = new ApplicationInfo();
		launcher.applicationInfo.packageName = launcher.packageName;
		// The fake package needs a data folder of its own, where the launcher's shared_prefs file
		// is placed below.
		launcher.applicationInfo.targetSdkVersion = Build.VERSION_CODES.VANILLA_ICE_CREAM;
		launcher.applicationInfo.dataDir = Files.createTempDirectory("launcher").toString();
		shadowOf(app.getPackageManager()).installPackage(launcher);
		// the launcher's own preference file, as the launcher writes it
		Path prefs = Files.createDirectories(Paths.get(launcher.applicationInfo.dataDir, "shared_prefs"));
		Files.write(prefs.resolve("belvezo.xml"),
				"<map><boolean name=\"LockAdmin\" value=\"true\" /></map>".getBytes(StandardCharsets.UTF_8));

		for (Class<? extends Activity> screen : Arrays.asList(Home.class, Category.class, SearchMenu.class, News.class,
				Promotions.class, PromotionDetail.class, ServerSetting.class, SelectColor.class)) {
			// each screen reads the file as a newly started app would, not from the cache
			ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
			Activity shown = Robolectric.buildActivity(screen).setup().get();
			// Only the FLAG_FULLSCREEN bit is tested, since other window flags may be set too.
			assertTrue(screen.getSimpleName(),
					(shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		}
	}
}
