/*
 * Shows the settings from setting_preferences. The screen adds itself to Home.activityList on
 * create and removes itself on destroy, so the list holds only live instances.
 */
package com.belvezo.measymenu;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingPreferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Home.activityList.add(this);
		addPreferencesFromResource(R.xml.setting_preferences);
	}

	@Override
	protected void onDestroy() {
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
