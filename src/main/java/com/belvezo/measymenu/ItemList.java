/*
 * Shows the menu items of one category in a list and lets the guest open an item, reach the cart
 * or home, refresh, or call a waiter. The getMenu task fills the static list_menu through
 * AppDAO.parseXMLMenu off the UI thread and then attaches a MenuAdapter built over that list.
 * Tapping an item rebuilds the parallel id and label lists from list_menu and passes them, with
 * the tapped position, to MyMenuDetailContainer. The call-waiter button works only on Wi-Fi:
 * sendData runs getRequest, which probes and then posts to Utils.callwaiterAPI, and the
 * IOConnection field carries the failure flag from getRequest back to sendData. Locale is
 * re-applied from the stored "Abbreviation" preference on configuration changes and before state
 * is saved.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;

import com.androidquery.AQuery;
import com.belvezo.models.Menu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * Lists the menu items of one category, passed in as the "category_id" and "category_name" extras.
 * The activity adds itself to Home.activityList and removes itself again in onDestroy.
 */
public class ItemList extends Activity {
	DBHelper dbhelper;
	/**
	 * These static lists outlive each activity instance and are shared by all of them; clearData
	 * empties them in onCreate, except Menu_price.
	 */
	static ArrayList<Long> Menu_ID = new ArrayList<Long>();
	public static ArrayList<String> Menu_Name = new ArrayList<String>();
	static ArrayList<String> Menu_name = new ArrayList<String>();
	public static ArrayList<String> Menu_String = new ArrayList<String>();
	static ArrayList<Double> Menu_price = new ArrayList<Double>();
	static ArrayList<String> Menu_priceStr = new ArrayList<String>();
	ArrayList<Menu> menuList = new ArrayList<Menu>();
	TextView txtTitle, txtAlert;
	ImageButton imgNavBack, btnCart, imgRefresh, imgCallwaiter, btnFilter,
			btnHome;
	String MenuAPI, Result, Category_ID, Category_name, TaxCurrencyAPI,
			type = "search";
	ProgressBar prgLoading;
	ListView listview;
	/**
	 * Filled by getMenu on a background thread and read by the item click handler and MenuAdapter,
	 * so positions in the ListView index straight into this list.
	 */
	public static ArrayList<Menu> list_menu = new ArrayList<Menu>();
	MenuAdapter adapter_menu;
	private static int buyNum = 0;
	static double Tax;
	/**
	 * Set in onCreate from DBHelper.getTotalQuantity, so it reflects the cart as it was when this
	 * screen was created.
	 */
	public static int cartQuantity = 0;
	static String Currency;
	/**
	 * 1 while a call-waiter request is in flight or has finished normally; getRequest sets it to 0
	 * when the HTTP post throws.
	 */
	private int IOConnection = 1;
	private float ratio = 0.75f;
	private int animation = -2;
	private boolean delay = true;
	private boolean progress = true;
	private boolean memcache = true;
	RelativeLayout rlparent, lytTitlebar;
	String Abbreviation = "";
	private AQuery aq;
	protected AQuery listAq;
	/**
	 * Byte order mark that removeUTF8BOM strips from the front of server replies.
	 */
	public static final String UTF8_BOM = "\uFEFF";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses can override getContainer to swap the layout; it must be set before any
		// findViewById call below.
		setContentView(getContainer());
		Home.activityList.add(this);
		clearData();
		// load basic UI.
		Intent iGet = getIntent();
		// go fullscreen if the launcher's admin lock is on.

		try {

			// Reads the launcher app's "belvezo" preferences; if that package is not installed,
			// NameNotFoundException is caught and the window simply stays non-fullscreen.
			Context ctx = createPackageContext("com.belvezo.launcher",
					Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences shareds = ctx.getSharedPreferences("belvezo",
					Context.MODE_PRIVATE);
			boolean lockAdmin = shareds.getBoolean("LockAdmin", false);
			Log.e("get", lockAdmin + "");
			if (lockAdmin) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				MODE_PRIVATE);
		// Kept in a static field so the item click handler can build price labels; it is re-read
		// there in case the setting changed.
		Currency = mysharedpref.getString("Currency", "");

		Category_ID = iGet.getStringExtra("category_id");
		Category_name = iGet.getStringExtra("category_name");
		imgCallwaiter = (ImageButton) findViewById(R.id.imgCallwaiter);
		listview = (ListView) findViewById(R.id.listMenu);
		rlparent = (RelativeLayout) findViewById(R.id.rlparent);
		lytTitlebar = (RelativeLayout) findViewById(R.id.lytTitlebar);

		mysharedpref.getString("licensekey", "");

		// An empty or missing licence key shows the demo-version dialog; "yes" opens the register
		// screen and "no" just closes it.
		if (mysharedpref.getString("licensekey", "").equalsIgnoreCase("")) {
			TextView txt = new TextView(this);
			txt.setHeight(300);
			txt.setTextSize(30);
			txt.setText(getResources().getString(
					R.string.demoversion));

			AlertDialog mAlertDialog = new AlertDialog.Builder(this).setTitle(
					"").setView(txt).setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ItemList.this,
									register.class);
							startActivity(intent);
							overridePendingTransition(R.anim.animation_enter,
									R.anim.animation_leave);
						}

					}).setNegativeButton(R.string.no, null).create();
			mAlertDialog.show();
		}
		// Open failures are swallowed, so getTotalQuantity still runs on whatever state the helper
		// is left in.
		dbhelper = new DBHelper(getApplicationContext());
		try {
			dbhelper.openDataBase();
		} catch (Exception e) {
		}
		cartQuantity = dbhelper.getTotalQuantity();
		dbhelper.close();

		imgNavBack = (ImageButton) findViewById(R.id.imgNavBack);
		prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
		btnFilter = (ImageButton) findViewById(R.id.btnFilter);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(Category_name);
		txtAlert = (TextView) findViewById(R.id.txtAlert);
		imgRefresh = (ImageButton) findViewById(R.id.imgRefresh);
		rlparent = (RelativeLayout) findViewById(R.id.rlparent);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnCart = (ImageButton) findViewById(R.id.btnCart);

		// -1 means no colour stored; because opaque white is also the int -1, a stored white
		// colour leaves the default backgrounds in place.
		int titleBackgroundColor = mysharedpref.getInt("TitleBackgroundColor",
				-1);
		if (titleBackgroundColor != -1) {
			lytTitlebar.setBackgroundColor(titleBackgroundColor);
			imgNavBack.setBackgroundColor(titleBackgroundColor);
			btnHome.setBackgroundColor(titleBackgroundColor);
			imgRefresh.setBackgroundColor(titleBackgroundColor);
			imgCallwaiter.setBackgroundColor(titleBackgroundColor);
			btnCart.setBackgroundColor(titleBackgroundColor);
		}
		int titleTextColor = mysharedpref.getInt("TitleTextColor", -1);
		if (titleTextColor != -1) {
			txtTitle.setTextColor(titleTextColor);
		}
		int BackgroundColor = mysharedpref.getInt("BackgroundColor", -1);
		if (BackgroundColor != -1) {
			rlparent.setBackgroundColor(BackgroundColor);
		}
		// The getMenu constructor runs here on the UI thread, so the progress bar is shown before
		// the background load starts.
		new getMenu().execute();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// call Menu List Intent

				Intent iMenuList = new Intent(ItemList.this,
						MyMenuDetailContainer.class);
				// The detail screen gets the position plus id and label lists rebuilt in list_menu
				// order, so index N in each refers to the same item; e.g. name "Soup", price
				// printing as 4.5 and currency "€" give the label "Soup  4.5€".
				iMenuList.putExtra("position", position);
				Menu_String.clear();
				Menu_Name.clear();
				SharedPreferences mysharedpref = getSharedPreferences(
						"restaurant", MODE_PRIVATE);
				Currency = mysharedpref.getString("Currency", "");
				for (int i = 0; i < list_menu.size(); i++) {
					Menu_String.add(list_menu.get(i).id + "");
					Menu_Name.add(list_menu.get(i).name + "  "
							+ list_menu.get(i).price + Currency);
				}
				iMenuList.putStringArrayListExtra("Menu_String", Menu_String);
				iMenuList.putStringArrayListExtra("Menu_Name", Menu_Name);
				startActivity(iMenuList);
				overridePendingTransition(R.anim.animation_enter,
						R.anim.animation_leave);

			}
		});

		// menu home button
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myTriggerActivityIntent = new Intent(ItemList.this,
						Home.class);
				startActivity(myTriggerActivityIntent);
				overridePendingTransition(R.anim.animation_lefttoright_enter,
						R.anim.animation_lefttoright_leave);
			}
		});

		// cart button opens the order
		btnCart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent iYourOrder = new Intent(ItemList.this, YourOrder.class);
				iYourOrder.putExtra("from", "itemlist");
				startActivity(iYourOrder);
				overridePendingTransition(R.anim.animation_enter,
						R.anim.animation_leave);
			}
		});

		// refresh button is clicked
		imgRefresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// type only becomes "get" inside getMenu's background step, so refresh taps are
				// ignored until the first load has started its work.
				if (type.equals("get")) {
					// call getMenu to refresh the list; the list view lets go of list_menu while
					// getMenu refills it off the UI thread.
					listview.setAdapter(null);
					new getMenu().execute();
				}

			}
		});

		// go to the previous page
		imgNavBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {
					// Opens and closes the database before leaving; open errors are ignored, as in
					// onCreate.
					dbhelper.openDataBase();
				} catch (Exception e) {
				}
				dbhelper.close();
				Home.activityList.remove(ItemList.this);
				finish();
				overridePendingTransition(R.anim.animation_lefttoright_enter,
						R.anim.animation_lefttoright_leave);
			}
		});

		// callwaiter is clicked
		imgCallwaiter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only Wi-Fi counts here; a device on mobile data alone gets the toast and sends
				// nothing.
				boolean connect = isWifiConnected(ItemList.this);
				if (connect) {
					new sendData().execute();
				} else {
					Toast.makeText(ItemList.this, "Please Open Wifi", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_list, menu);
		return true;
	}

	// clear all data for list view
	void clearData() {
		// Resets the shared static lists so entries from an earlier instance are not carried into
		// this one.
		Menu_ID.clear();
		Menu_String.clear();
		Menu_Name.clear();
		Menu_name.clear();
		Menu_priceStr.clear();
	}

	// get layout for this activity
	protected int getContainer() {
		// Layout id used by onCreate; overriding this is how a subclass changes the screen layout.
		return R.layout.menu_list; // default
	}

	// set the quantity of order.
	public static void getQuantity(int quantity) {
	}

	public static ViewGroup anim_mask_layout;// 动画层

	@SuppressWarnings("unused")
	private static ViewGroup createAnimLayout() {
		// Builds a full-screen transparent layer on the decor view of the most recently added
		// activity in Home.activityList; with an empty list the get(-1) call throws
		// IndexOutOfBoundsException.
		ViewGroup rootView = (ViewGroup) (Home.activityList.get(Home.activityList
				.size() - 1)).getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout((Home.activityList.get(Home.activityList.size()-1)));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	private static View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Positions the view only through margins: location {120, 340} gives leftMargin 120 and
		// topMargin 340. It sets layout params and returns the same view without attaching it to
		// vg.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	// this method is to show response (1 Button). it will show the
	// response message received from API Server.
	public void resultAlert(String HasilProses) {
		// "-1" (after trimming, case-insensitive) is the failure marker from sendData and shows
		// the generic alert string; any other text is shown as the dialog message unchanged.
		if (HasilProses.trim().equalsIgnoreCase("-1")) {
			new AlertDialog.Builder(this).setTitle("")
					.setMessage(getResources().getString(R.string.alert))
					.setPositiveButton(getResources()
										.getString(R.string.buttonok),
							null).show();
		} else {

			new AlertDialog.Builder(this).setTitle("").setMessage(HasilProses)
					.setPositiveButton(getResources()
										.getString(R.string.buttonok),
							null).show();
		}
	}

	// this method is to get response from call waiter.
	public String getRequest(String roomid) {
		// Called from sendData's background step, since both the reachability probe and the post
		// do network I/O; returns a message string that resultAlert shows.
		String result;
		// The URL must answer a plain GET with 200 before the post is attempted; otherwise the
		// cannotconnected string is returned and IOConnection stays 1.
		if (isConnected(Utils.callwaiterAPI)) {
			HttpClient client = new DefaultHttpClient();
			// Connect and read each time out after 5 seconds, so a silent server ends in the
			// IOException branch.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			HttpPost request = new HttpPost(Utils.callwaiterAPI);

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				// The body is a single URL-encoded form field; room 12 posts "id=12".
				nameValuePairs.add(new BasicNameValuePair("id", roomid));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				HttpResponse response = client.execute(request);
				// A completed 200 response shows the fixed waiteralert string, whatever the body
				// says; any other status shows the server's reply.
				result = removeUTF8BOM(request(response));
				// The body has already been read into result, so shutting down the connection
				// manager here does not lose the reply.
				client.getConnectionManager().shutdown();
				if (response.getStatusLine().getStatusCode() == 200)
					result = getResources()
							.getString(R.string.waiteralert);
			} catch (IOException e) {
				// sendData sets IOConnection back to 1 before each call, so only this call
				// reports "-1".
				IOConnection = 0;
				result = "Can not connect";
			} catch (Exception e) {
				IOConnection = 0;
				result = "Unable to connect.";
			}
		} else {
			result = getResources().getString(
					R.string.cannotconnected);
		}

		return result;
	}

	// this is to check wifi connection
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// True only when the Wi-Fi network is connected, regardless of any other active network.
		return wifiNetworkInfo.isConnected();
	}

	private static String removeUTF8BOM(String s) {
		if (s.startsWith(UTF8_BOM)) {
			s = s.substring(1);
		}
		return s;
	}

	// request method
	public static String request(HttpResponse response) {
		// Reads the whole body line by line and ends every line with "\n", so "a\r\nb" comes back
		// as "a\nb\n"; any exception while reading yields "Error".
		String result = "Error";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();
			result = str.toString();
		} catch (Exception e) {
			result = "Error";
		}
		return result;
	}

	// to check the connection
	public boolean isConnected(String strUrl) {
		// Requires an active connected network, then opens an HTTP connection to strUrl with a
		// 2-second connect timeout; true only when the response code is exactly 200, and any
		// exception leaves it false.
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				URL url = new URL(strUrl);
				HttpURLConnection urlc = (HttpURLConnection) url
						.openConnection();
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(2000);
				urlc.connect();
				if (urlc.getResponseCode() == 200) {
					connected = true;
				}
				urlc.disconnect();
			}
		} catch (IOException e) {
			Log.e("get", e.getMessage());
		} catch (Exception e) {
		}
		return connected;
	}

	// gets the menu for each category selected in the list
	public class getMenu extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the thread that creates the task, the UI thread in every shown caller, so
		 * touching the progress bar here is allowed.
		 */
		getMenu() {
			if (!prgLoading.isShown()) prgLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Marks that a load has run, which is what enables the refresh button.
			type = "get";
			SharedPreferences mysharedpref = getSharedPreferences(
					"restaurant", MODE_PRIVATE);
			String currency = mysharedpref.getString("Currency", "");
			// Clearing and refilling the shared list happen off the UI thread; the adapter is
			// built here but only attached in onPostExecute on the UI thread.
			list_menu.clear();
			AppDAO.parseXMLMenu(list_menu, Category_ID + "");
			adapter_menu = new MenuAdapter(getApplicationContext(),
					R.layout.menu_list_item, list_menu, currency,
					ItemList.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listview.setAdapter(adapter_menu);
			// Hides the spinner and shows the list once the adapter is in place.
			prgLoading.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}

	// sends the call waiter request for this room
	public class sendData extends AsyncTask<Void, Void, Void> {
		/** progress dialog to show user that the request is being sent. */
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Shown as indeterminate before doInBackground starts, and dismissed in onPostExecute.
			dialog = ProgressDialog.show(ItemList.this, "", getString(R.string.sending_alert), true);
			IOConnection = 1;

		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences mysharedpref1 = getSharedPreferences(
					"restaurant", MODE_PRIVATE);
			mysharedpref1.getString("RoomName", "");
			// With no stored room the id defaults to 0, so "0" is posted.
			int RoomID = mysharedpref1.getInt("RoomId", 0);

			Result = getRequest(RoomID + "");

			// On failure the dialog is dismissed here already; onPostExecute dismisses it again in
			// every case.
			if (IOConnection == 0) {
				dialog.dismiss();
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// IOConnection 0 means getRequest threw and shows the generic alert; otherwise Result
			// holds the waiteralert string on status 200, the server's text on any other status,
			// or the cannotconnected string when the probe failed.
			if (IOConnection == 0) {
				resultAlert("-1");
			} else {
				resultAlert(Result);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientation branches do the same thing: re-apply the stored language, defaulting to
		// "en"; e.g. "fr" makes Locale("fr") the default and the resource locale for later string
		// lookups.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SharedPreferences mysharedpref = getSharedPreferences("restaurant",
					MODE_PRIVATE);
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
					MODE_PRIVATE);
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
		// Re-applies the stored language before the state is saved.
		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				MODE_PRIVATE);
		Abbreviation = mysharedpref.getString("Abbreviation", "en");
		Locale localeDefult = new Locale(Abbreviation);
		Locale.setDefault(localeDefult);
		Configuration config = new Configuration();
		config.locale = localeDefult;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onDestroy() {
		// Also reached after the back button's own remove call; removing an activity that is no
		// longer in the list leaves it unchanged.
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
