/*
 * Shows the about screen. It reads the "restaurant" preferences to decide on fullscreen and title
 * bar colours, displays the installed package's version name, and closes with a left-to-right
 * slide when the back button is tapped.
 */
package com.belvezo.measymenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutUs extends Activity {

	TextView txtTitle;

	TextView txtVersion;

	RelativeLayout lytTitlebar;

	ImageButton imgNavBack;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		android.content.SharedPreferences mysharedpref = getSharedPreferences(
				"restaurant", Context.MODE_PRIVATE);
		String lockAdmin = mysharedpref.getString("LockAdmin", "");
		// Any non-empty LockAdmin value switches the window to fullscreen; an empty or missing one
		// leaves the status bar visible.
		if (lockAdmin.length() > 0) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		lytTitlebar = (RelativeLayout) findViewById(R.id.lytTitlebar);
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		imgNavBack = (ImageButton) findViewById(R.id.imgNavBack);
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		// If the package lookup fails, the stack trace is printed and the layout's own version
		// text stays.
		try {
			txtVersion.setText("Ver : " + getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		int titleBackgroundColor = mysharedpref.getInt("TitleBackgroundColor", -1);
		// -1 is the "not stored" default, so a saved colour equal to -1, which is opaque white, is
		// never applied.
		if (titleBackgroundColor != -1) {
			lytTitlebar.setBackgroundColor(titleBackgroundColor);
			imgNavBack.setBackgroundColor(titleBackgroundColor);
		}
		int titleText = mysharedpref.getInt("TitleTextColor", -1);
		if (titleText != -1) {
			txtTitle.setTextColor(titleText);
		}

		imgNavBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AboutUs.this.finish();
				// Called right after finish so that this closing animation replaces the default
				// one.
				overridePendingTransition(R.anim.animation_lefttoright_enter, R.anim.animation_lefttoright_leave);
			}
		});
	}

	private String getVersionName() throws Exception {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(this
				.getPackageName(), 0);
		return packInfo.versionName;
	}

}
