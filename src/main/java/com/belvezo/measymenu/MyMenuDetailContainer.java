/*
 * Shows menu items as swipeable pages, one FragmentDetails for each id in the list passed by the
 * launching intent. The matching name list gives the page titles, and the pager opens at the
 * passed position. The activity registers itself in Home.activityList and removes itself when the
 * back button is used or when it is destroyed. It switches to fullscreen when the launcher's
 * preferences set LockAdmin and shows a demo notice when no license key is stored. It also
 * reapplies the stored language on configuration changes and before saving state.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvezo.models.Menu;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This activity is a Container which will manage a FragmentPagerAdapter to
 * display FragmentDetails
 * 
 */
public class MyMenuDetailContainer extends FragmentActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ImageButton imgNavBack;
	ViewPager mViewPager;
	private int position_menulist;
	private ArrayList<String> Menu_String = new ArrayList<String>();
	private ArrayList<String> Menu_Name = new ArrayList<String>();
	private ArrayList<Menu> list_menu = new ArrayList<Menu>();
	private String menu_id = "";
	private int time1;
	private int time2 = 0;
	String Abbreviation = "";
	DBHelper dbhelper;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_container);
		
		try {
			// The preferences are read through the launcher package's context. If that package is
			// not installed, NameNotFoundException is caught and the window stays non-fullscreen.
			Context con = this.createPackageContext("com.belvezo.launcher",
					Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences mysharedpref = con.getSharedPreferences(
					"belvezo", Context.MODE_PRIVATE);

				boolean lockAdmin = mysharedpref.getBoolean("LockAdmin", false);
				Log.e("get", "" + lockAdmin);
				if (lockAdmin) {
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		Home.activityList.add(this);

		// The launching intent must carry both lists and the position, as MenuAdapter's click
		// listener supplies. Without any extras, getExtras returns null and this line throws.
		Menu_String = getIntent().getExtras()
				.getStringArrayList("Menu_String");
		Menu_Name = getIntent().getExtras().getStringArrayList("Menu_Name");

		position_menulist = getIntent().getExtras().getInt("position");
		imgNavBack = (ImageButton) findViewById(R.id.imgNavBack);

		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// This is set after the adapter so the pager knows the page count. The position is a row
		// index from MenuAdapter and must lie within Menu_String.
		mViewPager.setCurrentItem(position_menulist, true);

		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				Context.MODE_PRIVATE);

		int titleBackgroundColor = mysharedpref.getInt("TitleBackgroundColor",
				-1);
		if (titleBackgroundColor != -1) {
			imgNavBack.setBackgroundColor(titleBackgroundColor);
		}
		String licensekey = mysharedpref.getString("licensekey", "");
		// An empty or missing licensekey shows the demo notice. Yes opens register, and No only
		// dismisses the dialog.
		if (mysharedpref.getString("licensekey", "").equalsIgnoreCase("")) {
			{

				TextView txt = new TextView(this);
				txt.setHeight(300);
				txt.setTextSize(30);
				txt.setText(getResources().getString(R.string.demoversion));
				AlertDialog mAlertDialog = new AlertDialog.Builder(this)
						.setTitle("").setView(txt)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												MyMenuDetailContainer.this,
												register.class);
										startActivity(intent);
										overridePendingTransition(
												R.anim.animation_enter,
												R.anim.animation_leave);
									}
								}).setNegativeButton(R.string.no, null)

						.create();
				mAlertDialog.show();
			}
		}
		imgNavBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The entry just below this one in Home.activityList is finished as well, so the
				// back button leaves two levels. This needs at least two entries, or get throws.
				Activity category = Home.activityList.get(Home.activityList
						.size() - 2);
				category.finish();
				// The database is opened around the getTotalQuantity call and closed again
				// afterwards. Any exception while opening is ignored.
				dbhelper = new DBHelper(getApplication().getBaseContext());
				try {
					dbhelper.openDataBase();
				} catch (Exception e) {

				}
				dbhelper.getTotalQuantity();

				
				dbhelper.close();
				// This removal happens again in onDestroy, which does nothing further because
				// ArrayList.remove of an absent object leaves the list unchanged.
				Home.activityList.remove(MyMenuDetailContainer.this);

				finish();
				overridePendingTransition(
						R.anim.animation_lefttoright_enter,
						R.anim.animation_lefttoright_leave);
			}
		});

	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientation branches do the same steps: read Abbreviation (default "en"), set it as
		// the default Locale, and push it into the resources' configuration.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			SharedPreferences mysharedpref = getSharedPreferences("restaurant",
					Context.MODE_PRIVATE);
			Abbreviation = mysharedpref.getString("Abbreviation", "en");

			Locale localeDefult = new Locale(Abbreviation);
			Locale.setDefault(localeDefult);
			Configuration config = new Configuration();
			config.locale = localeDefult;
			getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());

		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			SharedPreferences mysharedpref = getSharedPreferences("restaurant",
					Context.MODE_PRIVATE);
			Abbreviation = mysharedpref.getString("Abbreviation", "en");

			Locale localeDefult = new Locale(Abbreviation);
			Locale.setDefault(localeDefult);
			Configuration config = new Configuration();
			config.locale = localeDefult;
			getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
			

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The stored language is reapplied before saving state, using the same steps as
		// onConfigurationChanged.
		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				Context.MODE_PRIVATE);
		Abbreviation = mysharedpref.getString("Abbreviation", "en");
		Locale localeDefult = new Locale(Abbreviation);
		Locale.setDefault(localeDefult);
		Configuration config = new Configuration();
		config.locale = localeDefult;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		super.onSaveInstanceState(outState);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = new FragmentDetails();
			Bundle args = new Bundle();
			args.putString("section_number",
					Menu_String.get(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Show total pages.
			return Menu_String.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Menu_Name.get(position);
		}
	}

	@Override
	protected void onDestroy() {
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
