/*
 * Lists menu categories in a grid, in a language taken from the intent extra or else from stored
 * preferences, and offers refresh, search, back and call-waiter actions. onCreate applies the
 * locale and the stored colours, and shows a demo prompt when no license key is stored. It then
 * starts getCategory, which fills the static list_cate through AppDAO on a worker thread and
 * attaches a CateAdapter in onPostExecute. Tapping a category opens ItemList, and search opens
 * SearchMenu. Call waiter needs Wi-Fi; sendData then runs getRequest off the UI thread and shows
 * the outcome in a dialog, with IOConnection carrying the failure flag between threads.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.belvezo.models.CategoryModel;
import com.belvezo.models.Language;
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

public class Category extends Activity {
	CategoryListAdapter cla;
	/**
	 * removeUTF8BOM checks server replies against this single character.
	 */
	public static final String UTF8_BOM = "\uFEFF";
	/* Category */
	public static ArrayList<Long> Category_ID = new ArrayList<Long>();
	static ArrayList<String> Category_name = new ArrayList<String>();
	static ArrayList<String> Category_image = new ArrayList<String>();
	/* Menu */
	public static ArrayList<Menu> menulist = new ArrayList<Menu>();
	/**
	 * Static, so it outlives this activity; it is cleared in onCreate and on refresh before
	 * getCategory refills it, and the click handler indexes it by grid position.
	 */
	public static ArrayList<CategoryModel> list_cate = new ArrayList<CategoryModel>();
	ArrayList<Language> list_language = new ArrayList<Language>();
	/**
	 * Language code used for the locale and for parsing; "en" when nothing is stored.
	 */
	String Abbreviation = "";

	static boolean readFromLocal = true;

	String Result;
	ProgressBar prgLoading;
	ImageButton imgNavBack, imgRefresh, imgSearch, imgCallwaiter;
	/**
	 * Set to 1 by sendData before each request and to 0 by getRequest on any exception; sendData's
	 * onPostExecute reads it to pick the alert.
	 */
	private int IOConnection = 1;
	TextView txtTitle;
	RelativeLayout lytTitlebar, backgroundLayout;
	static int categoryPosition = 0;
	/**
	 * Loaded from the database's total quantity in onCreate.
	 */
	public static int cartQuantity = 0;
	private static int buyNum = 0;
	DBHelper dbhelper;

	CateAdapter adapter_cate;

	GridView listview;

	private AQuery aq;
	protected AQuery listAq;
	private float ratio = 0.75F;
	private int animation = -2;
	private boolean delay = true;
	private boolean progress = true;
	private boolean memcache = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContainer());
		clearData();
		list_cate.clear();
		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				Activity.MODE_PRIVATE);
		// Stored language; the intent extra below can override it.
		Abbreviation = mysharedpref.getString("Abbreviation", "en");

		try {
			// Reads LockAdmin from another package's preferences; if that package is not
			// installed, the exception is logged and the window keeps its normal, non-fullscreen
			// flags.
			Context othercontext = createPackageContext(
					"com.belvezo.launcher", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences pref = othercontext.getSharedPreferences(
					"belvezo", Context.MODE_PRIVATE);
			boolean lockAdmin = pref.getBoolean("LockAdmin", false);
			Log.e("get", lockAdmin + "");
			if (lockAdmin) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Intent iGet = getIntent();
		String extraAbbreviation = iGet.getStringExtra("Abbreviation");
		// Keep the stored language when the intent carries none
		if (extraAbbreviation != null) {
			Abbreviation = extraAbbreviation;
		}
		// The default locale is set and the chosen code is written back, so later runs and
		// onConfigurationChanged see the same language.
		Locale locale = new Locale(Abbreviation);
		Locale.setDefault(locale);
		SharedPreferences.Editor s_editor = mysharedpref.edit();
		s_editor.putString("Abbreviation", Abbreviation);
		s_editor.commit();
		Log.e("get", "Menu Abbreviation:" + Abbreviation);
		listview = (GridView) findViewById(R.id.listCategory);
		prgLoading = (ProgressBar) findViewById(R.id.prgLoading);

		// onDestroy removes this activity from Home.activityList again, whichever way it is left.
		Home.activityList.add(Category.this);
		// Updating the resource configuration here makes R.string lookups below, such as the
		// title, resolve in the chosen language.
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		imgNavBack = (ImageButton) findViewById(R.id.imgNavBack);
		imgRefresh = (ImageButton) findViewById(R.id.imgRefresh);
		imgSearch = (ImageButton) findViewById(R.id.imgSearch);
		imgCallwaiter = (ImageButton) findViewById(R.id.imgCallwaiter);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		lytTitlebar = (RelativeLayout) findViewById(R.id.lytTitlebar);
		backgroundLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);

		txtTitle.setText(R.string.category_list);

		// -1 is the "not set" value for each of the three colour keys, so the layout's own colours
		// stay.
		int tColor = mysharedpref.getInt("TitleBackgroundColor", -1);
		if (tColor != -1) {
			lytTitlebar.setBackgroundColor(tColor);
			imgNavBack.setBackgroundColor(tColor);
			imgRefresh.setBackgroundColor(tColor);
			imgSearch.setBackgroundColor(tColor);
			imgCallwaiter.setBackgroundColor(tColor);
		}

		tColor = mysharedpref.getInt("TitleTextColor", -1);
		if (tColor != -1) {
			txtTitle.setTextColor(tColor);
		}

		tColor = mysharedpref.getInt("BackgroundColor", -1);
		if (tColor != -1) {
			backgroundLayout.setBackgroundColor(tColor);
		}

		String licensekey = mysharedpref.getString("licensekey", "");
		// With no stored license key a demo notice appears; Yes opens the register screen, and No
		// just closes the dialog.
		if (licensekey.equalsIgnoreCase("")) {
			TextView txt = new TextView(this);
			txt.setHeight(300);
			txt.setTextSize(30);
			txt.setText(getResources().getString(R.string.demoversion));
			new AlertDialog.Builder(this)
					.setTitle("")
					.setView(txt)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									Intent intent = new Intent(
											Category.this, register.class);
									Category.this.startActivity(intent);
									Category.this
											.overridePendingTransition(
													R.anim.animation_enter,
													R.anim.animation_leave);

								}
							}).setNegativeButton(R.string.no, null).create()
					.show();
		}

		/* Prepare Database */

		dbhelper = new DBHelper(getApplicationContext());
		// Loading categories runs in the background while the cart total is read from the database
		// on this thread.
		new getCategory().execute();

		try {
			// A failure to open the database is ignored, and getTotalQuantity is still called.
			dbhelper.openDataBase();

		} catch (Exception ex) {
		}
		Category.cartQuantity = dbhelper.getTotalQuantity();
		dbhelper.close();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is remembered in the static field as well as used below.
				categoryPosition = position;

				Intent iMenuList = new Intent(Category.this, ItemList.class);
				// ItemList receives the tapped category's id and name as the "category_id" and
				// "category_name" extras.
				iMenuList.putExtra("category_id",
						list_cate.get(position).id);
				iMenuList.putExtra("category_name",
						list_cate.get(position).name);
				startActivity(iMenuList);
				overridePendingTransition(R.anim.animation_enter,
						R.anim.animation_leave);
			}
		});

		imgRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each refresh starts from empty lists so a reload does not append onto old rows. The
				// grid lets go of list_cate while the load task refills it off the UI thread.
				listview.setAdapter(null);
				clearData();
				list_cate.clear();
				new getCategory().execute();
			}
		});

		imgNavBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Removed here before finish(); the second removal in onDestroy then finds nothing
				// to remove.
				Home.activityList.remove(Category.this);
				finish();
				overridePendingTransition(
						R.anim.animation_lefttoright_enter,
						R.anim.animation_lefttoright_leave);
			}
		});

		imgCallwaiter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a connected Wi-Fi network counts; mobile data leads to the toast instead.
				boolean connect = isWifiConnected(Category.this);
				if (connect) {
					new sendData().execute();
				} else {
					Toast.makeText(Category.this, "Please Open Wifi",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		imgSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText et = new EditText(Category.this);
				et.setHint(R.string.search);
				AlertDialog mAlertDialog = new AlertDialog.Builder(
						Category.this)
						.setTitle(R.string.search)
						.setView(et)
						.setPositiveButton(R.string.search,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// An empty keyword just closes the dialog without opening
										// SearchMenu.
										if(et.getText().length()>0){
											Intent intent = new Intent(
													Category.this,
													SearchMenu.class);
											intent.putExtra("keyword", ""
													+ et.getText());
											startActivity(intent);
											overridePendingTransition(
													R.anim.animation_enter,
													R.anim.animation_leave);												
										}

										Log.e("get", et.getText().toString());
									}
								})
						.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				mAlertDialog.show();

			}
		});
	}

	public boolean isConnected(String strURL) {

		// True only when an active network is connected and a request to strURL answers 200 within
		// the 2-second connect timeout; any exception leaves it false.
		boolean connected = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()) {

					URL url = new URL(strURL);
					HttpURLConnection urlc = (HttpURLConnection) url
							.openConnection();
					urlc.setRequestProperty("Connection", "close");
					urlc.setConnectTimeout(2000);
					urlc.connect();

					if (urlc.getResponseCode() == 200) {
						connected = true;
					} else {
						connected = false;
					}
					urlc.disconnect();

				}
			}
		} catch (IOException e) {
			Log.e("get", e.getMessage());
		} catch (Exception e) {
		}
		return connected;
	}

	public void resultAlert(String HasilProses) {

		// The reply is trimmed and compared without case, so " -1\n" also shows the generic alert
		// text; any other string is shown as is.
		if (HasilProses.trim().equalsIgnoreCase("-1")) {
			new AlertDialog.Builder(this).setTitle("")
					.setMessage(getResources().getString(R.string.alert))
					.setPositiveButton(getResources().getString(R.string.buttonok), null)
					.show();
		} else {
			new AlertDialog.Builder(this).setTitle("")
					.setMessage(HasilProses)
					.setPositiveButton(getResources().getString(R.string.buttonok), null)
					.show();
		}
	}

	/**
	 * Probes the endpoint first, then POSTs the room id form-encoded as UTF-8, with 5 s connect
	 * and read timeouts. On success it returns the localized waiter text, and on an error status the
	 * server's reply. On any exception it sets IOConnection to 0 and returns an error message.
	 */
	public String getRequest(String roomid) {
		HttpClient client;
		String result = "";
		// If the probe fails, the "cannot connect" text is returned and IOConnection stays 1, so
		// sendData shows that text rather than the generic alert.
		if (isConnected(Utils.callwaiterAPI)) {
			client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			HttpPost request = new HttpPost(Utils.callwaiterAPI);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				nameValuePairs.add(new BasicNameValuePair("id", roomid));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				HttpResponse response = client.execute(request);
				String strResponse = request(response);
				// Shut down only after request() has read the body, because the body stream comes
				// from the client's connection.
				client.getConnectionManager().shutdown();
				// Strips a leading byte-order mark from the server reply, which is shown when the
				// server refuses the call.
				strResponse = removeUTF8BOM(strResponse);
				// For example, status 200 yields the waiteralert string whatever the body says,
				// while status 500 yields the body text itself.
				result = response.getStatusLine().getStatusCode() == 200
						? getResources().getString(R.string.waiteralert) : strResponse;
			} catch (IOException e) {
				IOConnection = 0;
				result = "Can not connect";
			} catch (Exception e) {
				IOConnection = 0;
				result = "Unable to connect.";
			}
		} else {
			result = getResources().getString(R.string.cannotconnected);
		}
		return result;

	}

	protected int getContainer() {
		return R.layout.category_list;
	}

	public void work() {

	}

	/**
	 * Clears only the three parallel static lists; callers clear list_cate separately.
	 */
	void clearData() {
		Category_ID.clear();
		Category_name.clear();
		Category_image.clear();
	}

	/**
	 * Removes this activity from Home.activityList before finishing, like the back button.
	 */
	public void CloseCategory() {
		Home.activityList.remove(Category.this);
		finish();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks only at the Wi-Fi network's info; the active network's type is not consulted.
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}

	private static String removeUTF8BOM(String s) {
		if (s.startsWith(UTF8_BOM)) {
			s = s.substring(1);
		}
		return s;
	}

	public static String request(HttpResponse response) {
		String result = "Error";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			StringBuilder str = new StringBuilder();
			String line = null;
			// readLine drops line endings and "\n" is appended after each line, so "a\r\nb" comes
			// back as "a\nb\n".
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();
			// On any exception during reading, this assignment is skipped and "Error" is returned,
			// and the partial text is dropped.
			result = str.toString();
		} catch (Exception ex) {
		}
		return result;

	}

	public class getCategory extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the thread that creates the task, here always the UI thread; when the progress
		 * bar is not shown, refresh is disabled until onPostExecute turns it back on.
		 */
		getCategory() {
			if (!prgLoading.isShown()) {
				imgRefresh.setEnabled(false);
			}
		}

		protected Void doInBackground(Void... arg0) {
			try {
				// Parse failures are swallowed, so the adapter is built over whatever list_cate
				// holds, possibly nothing.
				AppDAO.parseXMLCategory(list_cate, Abbreviation);
			} catch (Exception ex) {
			}
			adapter_cate = new CateAdapter(getApplicationContext(),
					R.layout.category_list_item, list_cate);
			return null;
		}

		protected void onPostExecute(Void result) {
			// Runs on the UI thread: it attaches the adapter over the refilled list, hides the
			// progress bar and turns refresh back on.
			listview.setAdapter(adapter_cate);
			prgLoading.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			imgRefresh.setEnabled(true);
		}
	}

	public class readLocalXml extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			prgLoading.setVisibility(View.GONE);
			if (Category_ID.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				listview.setAdapter(cla);
			}
		}
	}

	public class refreshCategory extends AsyncTask<Void, Void, Void> {
		refreshCategory() {
			if (!prgLoading.isShown()) {
				list_cate.clear();
			}
		}

		protected Void doInBackground(Void... nothing) {

			AppDAO.parseXMLCategory(list_cate, Abbreviation);
			adapter_cate = new CateAdapter(getApplicationContext(),
					R.layout.category_list_item, list_cate);
			return null;
		}

		protected void onPostExecute(Void nothing) {
			listview.setAdapter(adapter_cate);
			prgLoading.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}

	public class getMenu extends AsyncTask<Void, Void, Void> {
		getMenu() {
			if (!prgLoading.isShown()) {

			}
		}

		protected Void doInBackground(Void... arg0) {
			return null;
		}

		protected void onPostExecute(Void result) {
			Intent iMenuList = new Intent(Category.this, ItemList.class);
			iMenuList.putExtra("category_id",
					list_cate.get(categoryPosition).id);
			iMenuList.putExtra("category_name",
					list_cate.get(categoryPosition).name);
			startActivity(iMenuList);
			overridePendingTransition(R.anim.animation_enter,
					R.anim.animation_leave);
		}
	}

	public class sendData extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Resetting IOConnection to 1 keeps a failure from an earlier send from deciding this
			// send's alert.
			dialog = ProgressDialog.show(Category.this, "",
					Category.this.getString(R.string.sending_alert), true);
			IOConnection = 1;
		}

		@Override
		protected Void doInBackground(Void... na) {
			SharedPreferences mysharedpref1 = getSharedPreferences(
					"restaurant", Activity.MODE_PRIVATE);
			String roomName = mysharedpref1.getString("RoomName", "");
			// RoomId defaults to 0 when none is stored and is sent as its decimal string, for
			// example "0".
			int roomId = mysharedpref1.getInt("RoomId", 0);
			Result = getRequest(roomId + "");
			if (IOConnection == 0) {
				dialog.dismiss();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// If this request failed, the generic alert is shown instead of Result.
			if (IOConnection == 0) {
				resultAlert("-1");
			} else {
				resultAlert(Result);
			}
		}
	}

	/* Screen Rotate */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Whether the new orientation is landscape or portrait, the stored language is read again
		// and applied to the resources, so strings stay in the chosen language after rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SharedPreferences mysharedpref = getSharedPreferences("restaurant",
					Activity.MODE_PRIVATE);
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
					Activity.MODE_PRIVATE);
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
		// Reapplies the stored language to the resources before the superclass saves state.
		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				Activity.MODE_PRIVATE);
		Abbreviation = mysharedpref.getString("Abbreviation", "en");
		Locale localeDefult = new Locale(Abbreviation);
		Locale.setDefault(localeDefult);
		Configuration config = new Configuration();
		config.locale = localeDefult;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from Home.activityList however the activity ends.
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
