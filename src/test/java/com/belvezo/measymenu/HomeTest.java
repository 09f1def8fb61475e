package com.belvezo.measymenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** The screens started so far, newest first; reading them clears the record. */
	private static List<String> started(Home home) {
		List<String> names = new ArrayList<String>();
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

		TestSupport.prefs().edit().remove("RoomName").commit();
		home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("[SettingPreferences]", started(home).toString());

		TestSupport.prefs().edit().clear().commit();
		home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("[SettingPreferences, ServerSetting]", started(home).toString());
	}
}
