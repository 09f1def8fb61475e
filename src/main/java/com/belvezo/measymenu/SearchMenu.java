/*
 * Shows the menu items that match the "keyword" extra of the starting intent. onCreate goes full
 * screen when the launcher's "LockAdmin" preference is set, registers the activity in
 * Home.activityList and tints the title bar and background from the "restaurant" preferences. It
 * then starts the searchMenu task, which refills the shared static list_menu through
 * AppDAO.parseXMLSearchMenu and builds the adapter off the UI thread; onPostExecute installs it.
 * Tapping a row opens MyMenuDetailContainer with the row position and parallel lists of ids and
 * labels built from list_menu. Rotation and state saving both reapply the locale stored under
 * "Abbreviation".
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvezo.models.Menu;

import java.util.ArrayList;
import java.util.Locale;

public class SearchMenu extends Activity {
	private String Keyword;
	ListView listview;
	ImageButton btnHome;
	ImageButton imgNavBack;
	ImageButton imgRefresh;
	ProgressBar prgLoading;
	RelativeLayout backgroundLayout;
	RelativeLayout lytTitlebar;
	TextView txtTitle;
	TextView txtAlert;
	
						
    static ArrayList<Long> Menu_ID = new ArrayList<Long>();			//*	collection id list
    static ArrayList<String> Menu_name = new ArrayList<String>();	//*	collection names list
    static ArrayList<Double> Menu_price = new ArrayList<Double>();	//*	collection price list	
    static ArrayList<String> Menu_priceStr = new ArrayList<String>();
    private ArrayList<String> Menu_Name = new ArrayList<String>();	//*	menu names list
    private ArrayList<String> Menu_String = new ArrayList<String>();	//*	menu id list
    
    SearchMenuAdapter adapter_menu;
    DBHelper dbhelper;
    
	/**
	 * Static, so every instance shares one list; the search task clears and refills it and hands
	 * the same list object to ItemList.list_menu and to the adapter.
	 */
	public final static ArrayList<Menu> list_menu = new ArrayList<Menu>();
	ArrayList<Menu> menuList = new ArrayList<Menu>();
    
    private static int buyNum = 0;		
	/**
	 * Static and overwritten by each onCreate, so ChangeQuantity always writes to the badge of the
	 * most recently created instance.
	 */
	private static BadgeView buyNumView;
	String Abbreviation="";
	static String Currency;
	static double Tax=0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContainer());
    	
        try {
			// Reads a flag from another package's preferences; if that package is absent,
			// NameNotFoundException is caught and the window keeps its normal flags.
			Context launcher_context = createPackageContext("com.belvezo.launcher", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences sharedpref = launcher_context.getSharedPreferences("belvezo", Context.MODE_PRIVATE);
			boolean lockAdmin = sharedpref.getBoolean("LockAdmin", false);
			Log.e("get",""+lockAdmin);
			if (lockAdmin) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        
        // Record this activity
 		Home.activityList.add(this);
 		// -----
        clearData();
        
        // Null when the intent carries no "keyword" extra; the value is passed as is to the
        // parser.
        Keyword = getIntent().getStringExtra("keyword");
        listview = (ListView) findViewById(R.id.listMenu);
        
        dbhelper = new DBHelper(getApplicationContext());
        imgNavBack = (ImageButton) findViewById(R.id.imgNavBack);
		prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
		backgroundLayout = (RelativeLayout) findViewById(R.id.rlparent);
		lytTitlebar = (RelativeLayout)findViewById(R.id.lytTitlebar);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.search);
		txtAlert = (TextView)findViewById(R.id.txtAlert);

		imgRefresh = (ImageButton) findViewById(R.id.imgRefresh);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		buyNumView = (BadgeView) findViewById(R.id.buyNum);
		
        SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);

		// -1 marks "not set", so each colour is applied only when stored; a stored -1, which is
		// opaque white as an ARGB int, is therefore ignored too.
		int TitleBackgroundColor = mysharedpref.getInt("TitleBackgroundColor",
				-1);
		if (TitleBackgroundColor != -1) {
			lytTitlebar.setBackgroundColor(TitleBackgroundColor);
			imgNavBack.setBackgroundColor(TitleBackgroundColor);
			imgRefresh.setBackgroundColor(TitleBackgroundColor);
			btnHome.setBackgroundColor(TitleBackgroundColor);

		}

		int TitleTextColor = mysharedpref.getInt("TitleTextColor", -1);
		if (TitleTextColor != -1) {
			txtTitle.setTextColor(TitleTextColor);
		}

		int BackgroundColor = mysharedpref.getInt("BackgroundColor", -1);
		if (BackgroundColor != -1) {
			backgroundLayout.setBackgroundColor(BackgroundColor);

		}
        
        // The task's constructor runs here on the UI thread and shows the progress bar; the list
        // stays unfilled until onPostExecute.
        new searchMenu().execute();

		
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes list_menu directly, and the two lists below are built in the
				// same order, so entry position in each describes the tapped item.
				Intent iMenuList=new Intent(SearchMenu.this,MyMenuDetailContainer.class);
				iMenuList.putExtra("position", position);
				Menu_String.clear();
				Menu_Name.clear();
				// Reread on every tap, so a currency changed in preferences shows up without
				// recreating the activity.
				Currency = getSharedPreferences("restaurant", Context.MODE_PRIVATE).getString("Currency", "");
				for (int i = 0; i < list_menu.size(); i++) {
					Menu_String.add(""+list_menu.get(i).id);
					// Label layout is name, two spaces, price, then currency with no space, e.g.
					// name Soup, price 4.5 and currency EUR give "Soup  4.5EUR".
					Menu_Name.add(list_menu.get(i).name +"  " + list_menu.get(i).price + Currency);
					}
				iMenuList.putStringArrayListExtra("Menu_String",Menu_String);
				iMenuList.putStringArrayListExtra("Menu_Name",Menu_Name);
				startActivity(iMenuList);
			    overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
			}
		});
		
		//Set home button
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myTriggerActivityIntent = new Intent(SearchMenu.this, Home.class);
				startActivity(myTriggerActivityIntent);
				overridePendingTransition(R.anim.animation_lefttoright_enter, R.anim.animation_lefttoright_leave);
			}
		});
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Set the back button
		imgNavBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ActivityManage Mode Remove this activity
				Home.activityList.remove(SearchMenu.this);
				finish();
				overridePendingTransition(R.anim.animation_lefttoright_enter,R.anim.animation_lefttoright_leave);
			}

		});
     }
	
	protected int getContainer() {
		return R.layout.search_menu;
	}
	
	/**
	 * Background search. doInBackground fills list_menu and builds the adapter off the UI thread;
	 * onPostExecute, on the UI thread, attaches it and swaps the spinner for the list.
	 */
	public class searchMenu extends AsyncTask<Void,Void,Void>{
		 searchMenu(){
			 // Runs on the thread that creates the task, here the UI thread, so the view can be
			 // touched safely at this point.
			 if(prgLoading.isShown()==false)prgLoading.setVisibility(View.VISIBLE);
			 
		 }
		@Override
		protected Void doInBackground(Void... params) {
			String currency=getSharedPreferences("restaurant", Context.MODE_PRIVATE).getString("Currency", "");
			list_menu.clear();
			// Clearing first keeps results from an earlier search from mixing with this one, since
			// list_menu outlives the activity.
			AppDAO.parseXMLSearchMenu(list_menu,Keyword);
			ItemList.list_menu=list_menu;
			Log.e("get", ""+list_menu.size());
			adapter_menu = new SearchMenuAdapter(getApplicationContext(),R.layout.menu_list_item, list_menu, currency);		   
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			listview.setAdapter(adapter_menu);
			
			prgLoading.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			
		}
		
	}

	/**
	 * Needs an earlier onCreate to have set buyNumView; before that the static field is null and
	 * this call throws.
	 */
	public static void ChangeQuantity(int iNum) {

		buyNumView.setText(String.valueOf(iNum));
	}
	/**
	 * Menu_price and list_menu are not cleared here; list_menu is emptied by the search task
	 * instead.
	 */
	void clearData() {
		Menu_ID.clear();
		Menu_String.clear();
		Menu_Name.clear();
		Menu_name.clear();
		Menu_priceStr.clear();
	}
	
	/**
	 * Adds a transparent full-size LinearLayout with id Integer.MAX_VALUE to the decor view of the
	 * last activity in Home.activityList, which must not be empty.
	 */
	private static ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) Home.activityList.get(Home.activityList.size() - 1)
				.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(Home.activityList.get(Home.activityList.size()
				- 1));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view at the window coordinates in location by using them as left and top margins;
	 * vg is left unchanged and the view is not added to it.
	 */
	private static View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations do the same thing: reapply the locale from "Abbreviation" (default
		// "en") so resources stay in the app's chosen language instead of the system one carried
		// by the new configuration.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
			Abbreviation = mysharedpref.getString("Abbreviation", "en");
			Locale mLocale = new Locale(Abbreviation);
			Locale.setDefault(mLocale);
			Configuration config = new Configuration();
			config.locale = mLocale;
			getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
			Abbreviation = mysharedpref.getString("Abbreviation", "en");
			Locale mLocale = new Locale(Abbreviation);
			Locale.setDefault(mLocale);
			Configuration config = new Configuration();
			config.locale = mLocale;
			getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Reapplies the stored locale before the state is saved, the same way as on rotation.
		SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
		Abbreviation = mysharedpref.getString("Abbreviation", "en");

		Locale locale = new Locale(Abbreviation);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Keeps Home.activityList from holding a destroyed activity, which createAnimLayout would
		// otherwise use as the top one.
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
