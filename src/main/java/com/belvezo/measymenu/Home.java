/*
 * Runs the app's start screen. onCreate reads stored styles, colours and server settings from the
 * "restaurant" preferences and applies them to the views. It then fills the static Utils endpoint
 * fields from the server URL and sizes a WebView that shows the server's slider page. The five
 * buttons lead to the menu, a call-waiter request, a language picker, an about page and a
 * password-guarded settings screen. Network work runs in AsyncTask subclasses that hand results
 * back through fields such as Result, IOConnection and ClientPassword. Static lists let other
 * screens register so the exit dialog can finish every activity at once.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.service.MarketService;
import com.belvezo.models.CategoryModel;
import com.belvezo.models.Menu;
import com.trinet.util.DialogHelper;

import java.io.BufferedReader;
import java.io.File;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself in activityList in onCreate and removes itself in onDestroy, so
 * the static list holds only activities that are still alive.
 */
public class Home extends Activity {

	private static final String LOG_TAG = "WebViewDemo";
	/**
	 * The Unicode byte order mark as one Java char; removeUTF8BOM and saveReservationId strip it
	 * from server replies before the text is shown or stored.
	 */
	public static final String UTF8_BOM = "\uFEFF";
	/**
	 * Filled by parseJSONDataPassword from the "Password" preference before passwordDialog
	 * compares the typed text against it.
	 */
	String ClientPassword = "";

	/**
	 * Static, so one helper is shared by every Home instance; onCreate replaces it, and
	 * showAlertDialog's buttons close it.
	 */
	static DBHelper dbhelper;

	/**
	 * Copied from the "RoomId" preference in onCreate, defaulting to 0 when no room has been
	 * chosen.
	 */
	int tableid = 0;

	/**
	 * A two-letter language code: the device locale in onCreate, or the saved "Abbreviation"
	 * preference after a configuration change or state save. It is sent to the slider page and to
	 * the Category screen.
	 */
	String Abbreviation;
	/**
	 * Written by sendData.doInBackground and read in onPostExecute; AsyncTask runs these in that
	 * order, so the UI thread sees the finished reply.
	 */
	String Result;

	/**
	 * Static extra height in dp used by the landscape WebView sizing: 30 when the launcher's
	 * LockAdmin flag is set and the window goes fullscreen, else 0. It keeps its last value if the
	 * launcher package can't be found.
	 */
	public static int webviewHeight = 0;

	RelativeLayout backgroundLayout;

	LinearLayout titleLayout;

	Button btnSetting;
	Button btnMenu;
	Button btnCallwaiter;
	Button btnLanguage;
	Button btnAboutus;

	RelativeLayout rightrelativeLayout;

	ImageView imgCover;
	ImageView imgLogo;
	TextView txtCopyright;
	TextView txtTableNumber;

	EditText edtPassword;

	ListView listMainMenu;
	MainMenuAdapter mma;

	WebView webview;

	private long mExitTime;
	private Handler mHandler = new Handler();
	private boolean doubleBackToExitPressedOnce = false;

	/**
	 * Static, so the category list outlives this activity and can be shared with other screens.
	 */
	public static ArrayList<CategoryModel> categoryList = new ArrayList<CategoryModel>();// gobal
																							// category
																							// list
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Chooses the message resultAlert shows after a call-waiter request: 0 selects the generic
	 * alert, anything else shows the server reply. Every path in the shown code sets it to 1.
	 */
	private int IOConnection = 1;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);


		// Registered before anything else so the exit dialog in onKeyDown can finish this activity
		// along with the others.
		activityList.add(this);
		// Every setting this screen reads or writes, such as styles, server URL, room and
		// language, lives in this private "restaurant" file.
		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				Activity.MODE_PRIVATE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		try
		{
		    // Reads another installed app's preference file through a package context; if that
		    // package isn't installed, NameNotFoundException skips the whole block and
		    // webviewHeight keeps its previous value.
		    Context context = createPackageContext("com.belvezo.launcher",
		    Context.CONTEXT_IGNORE_SECURITY);
		    SharedPreferences pref = context.getSharedPreferences("belvezo", Context.MODE_PRIVATE);

		    boolean lockAdmin = pref.getBoolean("LockAdmin", false);

		    Log.e("get", lockAdmin + "");

		    // With LockAdmin set, the window goes fullscreen and webviewHeight becomes 30. The
		    // landscape sizing below then subtracts dip2px(30 - 30) = 0 from the screen height, so
		    // the status bar's space is reused.
		    if(lockAdmin)
		    {
		    	webviewHeight = 30;
		    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    }else{
		    	webviewHeight = 0;
		    }

		} catch (PackageManager.NameNotFoundException e)
		{
		    e.printStackTrace();
		}
		// The callback passed here is the appUpdateCb field, which is initialised before onCreate
		// runs, so it is never null at this point.
		updateMan = new UpdateManager(this, appUpdateCb);
        updateMan.checkUpdate();
		SharedPreferences.Editor editor = mysharedpref.edit();
		// The current configuration locale, not the saved preference, decides the language sent to
		// the slider and Category. It reflects whatever chooseLanguageDialog last applied to the
		// resources.
		Locale current = getResources().getConfiguration().locale;
		Abbreviation = current.getLanguage();

		/** Find control **/
		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		btnMenu = (Button) findViewById(R.id.btnMenu);
		btnCallwaiter = (Button) findViewById(R.id.btnCallwaiter);
		btnLanguage = (Button) findViewById(R.id.btnLanguage);
		btnAboutus = (Button) findViewById(R.id.btnAboutus);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		rightrelativeLayout = (RelativeLayout) findViewById(R.id.rightrelativeLayout);
		txtCopyright = (TextView) findViewById(R.id.txtCopyright);
		txtTableNumber = (TextView) findViewById(R.id.txtTableNumber);
		backgroundLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);

		/** Get Currency **/
		new getCurrency().execute();

		/*********************** AUTO UPDATED ************************************************/
		MarketService ms = new MarketService(this);
		// Starts the market version check at level 1; what the level means is decided inside
		// MarketService.
		ms.level(1)
				.checkVersion();

		/****************** Get Style List *******************************************/
		ArrayList<Menu> list_menu = new ArrayList<Menu>();
		// parseXMLStyle fills list_menu with name/des pairs; any exception it throws is ignored,
		// leaving the list empty so no style is written.
		try {
			AppDAO.parseXMLStyle(list_menu);
		} catch (Exception e) {

		}
		if (list_menu.size() > 0) {
			for (int i = 0; i < list_menu.size(); i++) {
				// Each style value is stored as an int under its name, so des must be numeric
				// text. Integer.parseInt runs outside the try, so a non-numeric des throws out of
				// onCreate.
				editor.putInt(list_menu.get(i).name,
						Integer.parseInt(list_menu.get(i).des));
			}
			// Committed only when at least one style was parsed, so earlier stored colours survive
			// an empty or failed parse.
			editor.commit();
		}

		/*********************** Save Json to SharedPreferences *************************/
		// set default data if not found
		// Company
		if (mysharedpref.getString("CompanyAddress", "").equalsIgnoreCase("")) {
			// Each company key is written as an empty string only when it is missing or already
			// empty, so values already saved are kept.
			editor.putString("CompanyAddress", "");
		}
		if (mysharedpref.getString("PhoneNumber", "")
				.equalsIgnoreCase("")) {
			editor.putString("PhoneNumber", "");
		}
		if (mysharedpref.getString("CompanyEmail", "")
				.equalsIgnoreCase("")) {
			editor.putString("CompanyEmail", "");
		}
		if (mysharedpref.getString("CompanyLatitude", "")
				.equalsIgnoreCase("")) {
			editor.putString("CompanyLatitude", "");
		}
		if (mysharedpref.getString("CompanyLongitude", "")
				.equalsIgnoreCase("")) {
			editor.putString("CompanyLongitude", "");
		}

		// A single commit writes all the default company keys at once.
		editor.commit();

		/*********************** Set Style App ***************************************/
		int titleBackgroundColor = mysharedpref.getInt("TitleBackgroundColor",
				-1);
		// -1 is the "not set" marker for every colour below. An ARGB int of -1 is opaque white, so
		// a stored white colour is treated as unset and the layout's own colour stays.
		if (titleBackgroundColor != -1) {
			txtTableNumber.setBackgroundColor(titleBackgroundColor);
			titleLayout.setBackgroundColor(titleBackgroundColor);
		}

		int titleTextColor = mysharedpref.getInt("TitleTextColor", -1);
		if (titleTextColor != -1) {
			txtTableNumber.setTextColor(titleTextColor);
		}

		// final because the touch listeners below capture it to restore the normal colour when the
		// finger lifts.
		final int buttonColor = mysharedpref.getInt("ButtonColor", -1);
		if (buttonColor != -1) {
			btnMenu.setBackgroundColor(buttonColor);
			btnCallwaiter.setBackgroundColor(buttonColor);
			btnLanguage.setBackgroundColor(buttonColor);
			btnAboutus.setBackgroundColor(buttonColor);
			btnSetting.setBackgroundColor(buttonColor);
		}

		int buttonTextColor = mysharedpref.getInt("ButtonTextColor", -1);
		if (buttonTextColor != -1) {
			btnMenu.setTextColor(buttonTextColor);
			btnCallwaiter.setTextColor(buttonTextColor);
			btnLanguage.setTextColor(buttonTextColor);
			btnAboutus.setTextColor(buttonTextColor);
			btnSetting.setTextColor(buttonTextColor);
		}

		int backgroundColor = mysharedpref.getInt("BackgroundColor", -1);
		if (backgroundColor != -1) {
			rightrelativeLayout.setBackgroundColor(backgroundColor);
			backgroundLayout.setBackgroundColor(backgroundColor);
		}

		int copyrightColor = mysharedpref.getInt("CopyrightColor", -1);
		if (copyrightColor != -1) {
			txtCopyright.setTextColor(copyrightColor);
		}

		// The pressed colour is used only when both it and buttonColor are customised; otherwise
		// the layout's default button states apply.
		final int buttonPressedColor = mysharedpref.getInt(
				"ButtonPressedColor", -1);
		if (buttonPressedColor != -1) {
			// The five touch listeners are identical: ACTION_DOWN paints the pressed colour and
			// ACTION_UP restores buttonColor. Returning false lets the click listeners below still
			// receive the tap.
			btnMenu.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(buttonPressedColor);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundColor(buttonColor);
					}
					return false;
				}
			});
			btnCallwaiter.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(buttonPressedColor);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundColor(buttonColor);
					}
					return false;
				}
			});
			btnLanguage.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(buttonPressedColor);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundColor(buttonColor);
					}
					return false;
				}
			});
			btnSetting.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(buttonPressedColor);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundColor(buttonColor);
					}
					return false;
				}
			});
			btnAboutus.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(buttonPressedColor);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundColor(buttonColor);
					}
					return false;
				}
			});
		}

		/*************************
		 * Load server URL
		 ******************************************************/
		Utils.BASE_URL = mysharedpref.getString("ServerUrl", "");
		// An empty ServerUrl means the server was never set up, so ServerSetting is opened on top
		// of this screen.
		Log.e("get", "url:" + Utils.BASE_URL);
		if (Utils.BASE_URL.equalsIgnoreCase("")) {
			Intent serverSetting = new Intent(this, ServerSetting.class);
			startActivity(serverSetting);
			// SetUrl runs in both branches, so the endpoint fields are built from whatever
			// BASE_URL holds now, an empty base included; they are only rebuilt the next time
			// SetUrl runs.
			SetUrl();
		} else {
			SetUrl();
		}

		/**
		 * Set Image to Layout
		 **********************************************************************/
		// get path
		String imgUrl = Environment.getExternalStorageDirectory() + "/restaurant/";
		// getDiskBitmap returns null when the logo file is missing or can't be decoded, and
		// setImageBitmap(null) then leaves the ImageView with no image.
		imgLogo.setImageBitmap(getDiskBitmap(imgUrl + "CompanyLogo.png"));

		/*************************************************************************************/

		// Button Setting
		btnSetting.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg) {
				// getPassword loads ClientPassword off the UI thread and opens passwordDialog only
				// when that finishes, so the comparison never uses a stale value.
				new getPassword().execute();
			}

		});

		// Button Menu
		btnMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg) {
				Intent iMenuList = new Intent(Home.this, Category.class);
				// Category receives the display type and the language code taken from the device
				// locale above.
				iMenuList.putExtra("type", "image_options");
				iMenuList.putExtra("Abbreviation", Abbreviation);
				startActivity(iMenuList);
				overridePendingTransition(R.anim.animation_enter,
						R.anim.animation_leave);

			}

		});
		// Button Message / Callwaiter
		btnCallwaiter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reset before each request so resultAlert shows the server reply unless something
				// sets the flag to 0.
				IOConnection = 1;
				isWifiConnected(Home.this);
				// sendData shows a progress dialog, posts the room id to the call-waiter endpoint
				// and reports the outcome in an alert.
				new sendData().execute();
			}

		});
		// Button Language
		btnLanguage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg) {
				// Picking a language saves it, changes the locale and relaunches the app.
				chooseLanguageDialog();
			}

		});
		// Button Aboutus
		btnAboutus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg) {
				Intent iContact = new Intent(Home.this, AboutUs.class);
				startActivity(iContact);
				overridePendingTransition(R.anim.animation_enter,
						R.anim.animation_leave);
			}

		});

		// Arabic labels get a fixed text size of 20 on all five buttons; other languages keep the
		// layout's sizes.
		if (current.getLanguage().equals("ar")) {
			btnMenu.setTextSize(20);
			btnCallwaiter.setTextSize(20);
			btnLanguage.setTextSize(20);
			btnAboutus.setTextSize(20);
			btnSetting.setTextSize(20);

		}

		txtCopyright = (TextView) findViewById(R.id.txtCopyright);
		/********************************* SHOW VERSION *************************************/
		try {
			txtCopyright.setText("mEasyMenu Version:" + getVersionName());
		} catch (Exception e1) {
			e1.printStackTrace();
		}



		webview = (WebView) findViewById(R.id.webView1);

		// The metrics are read again before sizing; wPix is the full screen width in pixels, and
		// hPix = wPix / 2 is the portrait height.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int wPix = dm.widthPixels;
		int hPix = wPix / 2;

		// RoomId and RoomName are saved together by the settings screen; an empty RoomName sends
		// the user to SettingPreferences to choose a table.
		tableid = mysharedpref.getInt("RoomId", 0);
		String roomName = mysharedpref.getString("RoomName", "");



		if (roomName.equalsIgnoreCase("")) {
			Intent setting = new Intent(this, SettingPreferences.class);
			startActivity(setting);

		} else {
			txtTableNumber.setText(roomName);
		}

		// Check current connection
		if (!Utils.isNetworkAvailable(Home.this)) {

				Toast.makeText(Home.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();


		}

		// createDataBase failing with IOException ends the app with an Error, and an SQLException
		// from openDataBase is rethrown, so the screen never runs without an open database.
		dbhelper = new DBHelper(Home.this);
		try {
			dbhelper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}

		try {
			dbhelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// size the web view to the screen; d is the slider height passed to the page
		double d;
		// Orientation picks the WebView size and the slider height d that the page receives in its
		// URL.
		int ori = getApplication().getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			dip2px(Home.this, 120);
			hPix = wPix / 2;
			// The extra width and height are px2dip of a few pixels: at density 2, px2dip(10) =
			// (int)(5 + 0.5) = 5, so a 1080-pixel-wide screen gives a 1085 x 545 view. The slider
			// height is fixed at 305.
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(px2dip(Home.this, 10) + wPix, px2dip(Home.this, 5) + hPix);
			d = 305;
			webview.setLayoutParams(lp);
			Log.e("get", "PORTRAIT");
			Log.e("get", "width:" + wPix + "|height:" + hPix);
		}
		else {

			// Landscape leaves 200 dp beside the view for the buttons and removes (30 -
			// webviewHeight) dp from the height. At density 1 on a 1280 x 800 screen with
			// webviewHeight 0: wPix = 1280 - 200 = 1080, hPix = 800 - 30 = 770, d = 600 / (1080 /
			// 770.0) ≈ 427.8, sent as 427.
			int value = dip2px(Home.this, 200);
			wPix = dm.widthPixels - value;
			value = dip2px(Home.this, (30 - webviewHeight));
			hPix = dm.heightPixels - value;
			// scale the slider height (600 wide) to the view's aspect ratio
			d = 600 / ((double) wPix / hPix);
			Log.e("get", "htmlHeight:" + d);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(px2dip(Home.this, 10) + wPix, px2dip(Home.this, 7) + hPix);
			webview.setLayoutParams(lp);
			Log.e("get", "Land");
			Log.e("get", "width:" + wPix + "|height:" + hPix);
		}

		/*********************************************************************************/

		webview.getSettings().setJavaScriptEnabled(true);
		// Exposed to the page under the name "roid", so the slider's script calls
		// roid.getPromotion(id) to open a promotion.
		JsObj js = new JsObj(Home.this);
		webview.addJavascriptInterface(js, "roid");

		isWifiConnected(Home.this);
		String url = Utils.SliderUrl + "?abbreviation=" + Abbreviation + "&height=" + (int)d;
		Log.e("get", url);
		 webview.loadUrl(url);
		 // On any load error the page is replaced with the bundled Error.html asset, so the slider
		 // area never shows the browser's own error page.
		 webview.setWebViewClient(new WebViewClient(){
			 @Override
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				 // Handle the error

				 webview.loadUrl("file:///android_asset/Error.html");
			 }
		 });

	}

	/**
	 * Bridge object that the slider page's JavaScript calls.
	 */
	class JsObj {

		private Context con;

		public JsObj(Context con) {

			this.con = con;

		}

		/**
		 * The annotation makes the method callable from JavaScript; it starts PromotionDetail with
		 * the id under "Pro_Id" and returns "run" to the script.
		 */
		@JavascriptInterface
		public String getPromotion(int Id) {
			/** Go to Promotion Detail **/
			Intent iPromotionDetail = new Intent(Home.this, PromotionDetail.class);
			iPromotionDetail.putExtra("Pro_Id", Id);
			startActivity(iPromotionDetail);
			return "run";
		}

	}

	/**
	 * Converts dp to pixels with round-half-up: 120 dp at density 1.5 gives (int)(180 + 0.5) =
	 * 180.
	 */
	public static int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Converts pixels to dp with the same rounding: 10 px at density 1.5 gives (int)(6.67 + 0.5) =
	 * 7.
	 */
	public static int px2dip(Context context, int pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}

	/****************************************** FUNCTION FOR EXIT***************************/

	// Exit from application
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		TextView txt;
		// Back never closes this screen directly; it asks for confirmation and returns true so the
		// default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			txt = new TextView(this);
			txt.setText(getResources().getString(R.string.exitmessage));
			txt.setTextSize(20);
			txt.setHeight(80);
			AlertDialog mAlertDialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setView(txt)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									Activity ac;
									// Finishes the registered activities from the newest to the
									// oldest, then calls ExitApplication.getInstance().exit().
									for (int i = activityList.size() - 1; i >= 0; i--) {
										ac = activityList.get(i);
										ac.finish();
									}
									ExitApplication.getInstance().exit();
								}
							}).setNegativeButton(R.string.no, null).create();
			mAlertDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Reports whether the Wi-Fi network is connected, whatever network is currently active.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}

	void SetUrl() {
		Utils.AdminPageURL = Utils.BASE_URL;
		Utils.CategoryAPI = Utils.BASE_URL + "api/get-all-category-data.php";
		Utils.MenuAPI = Utils.BASE_URL
				+ "api/get-menu-data-by-category-id.php";
		Utils.TaxCurrencyAPI = Utils.BASE_URL + "api/get-tax-and-currency.php";
		Utils.MenuDetailAPI = Utils.BASE_URL + "api/get-menu-detail.php";
		Utils.SendDataAPI = Utils.BASE_URL + "api/add-reservation.php";
		Utils.MenuSharingAPI = Utils.BASE_URL + "menu-sharing.php";
		Utils.ROOMS = Utils.BASE_URL + "api/get-rooms.php";
		Utils.News = Utils.BASE_URL + "news.html";
		Utils.callwaiterAPI = Utils.BASE_URL + "api/callwaiter.php";
		Utils.RestaurantAPI = Utils.BASE_URL + "api/get-restaurant.php";
		Utils.ClientPasswordAPI = Utils.BASE_URL + "api/get-clientpassword.php";
		Utils.SliderUrl = Utils.BASE_URL + "slider.php";
		Utils.PromotionListAPI = Utils.BASE_URL
				+ "api/get-promotion-list.php";
		Utils.PromotionDetailAPI = Utils.BASE_URL
				+ "api/get-promotion-detail.php";
		Utils.orderListAPI = Utils.BASE_URL
				+ "api/get-orderlist-by-tableid.php";
		Utils.deleteOrderList = Utils.BASE_URL
				+ "api/delete-orderlist-by-id.php";
		Utils.OrderDetailsAPI = Utils.BASE_URL + "api/get-order-by-table.php";
		Utils.CheckOrderListAPI = Utils.BASE_URL + "api/check-orderlist.php";
		Utils.GetLanguageIdAPI = Utils.BASE_URL + "api/get-language-id.php";
		Utils.GetAllLanguage = Utils.BASE_URL + "api/get-all-language.php";
		Utils.GetDefaultLanguage = Utils.BASE_URL
				+ "api/get-default-language.php";
		Utils.UpdateTotalPrice = Utils.BASE_URL + "api/update-totalprice.php";
		Utils.UpdateDataAPI = Utils.BASE_URL + "api/update-reservation.php";
		Utils.GetMenuPictureAPI = Utils.BASE_URL + "api/get-all-menu.php";
		Utils.deleteOrderAPI = Utils.BASE_URL + "api/delete-order-by-id.php";
		Utils.updateOrder = Utils.BASE_URL + "api/update-order-dining.php";
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.layout.home1, menu);
		return true;
	}

	/**
	 * Asks whether to clear the stored reservation. The dialog can't be dismissed by tapping
	 * outside, so one of the two buttons must be used.
	 */
	void showAlertDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set dialog title
		builder.setTitle(R.string.confirm);

		// Set dialog message
		builder.setMessage(getString(R.string.db_exist_alert));
		builder.setCancelable(false);

		// Handle yes button
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes removes RESERVATION_ID from the default preferences file, deletes
						// all rows through dbhelper, then closes it.
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor edit = preferences.edit();
						edit.remove("RESERVATION_ID");
						edit.commit();
						dbhelper.deleteAllData();
						dbhelper.close();
					}
				});

		// Handle no button
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons close dbhelper, so the database must be opened again before
						// its next use.
						dbhelper.close();
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alert = builder.create();

		// show alert dialog
		alert.show();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// System.gc only asks the VM to collect; it does not guarantee that memory is freed.
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Both orientation branches do the same thing: they re-apply the saved language, default
		// "en", to the resources so strings stay in the user's choice after the configuration
		// change.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			SharedPreferences mysharedpref = getSharedPreferences("restaurant",
					Activity.MODE_PRIVATE);
			Abbreviation = mysharedpref.getString("Abbreviation", "en");
			Locale localeDefult = new Locale(Abbreviation);
			Locale.setDefault(localeDefult);
			Configuration config = new Configuration();
			config.locale = localeDefult;
			getResources().updateConfiguration(
					config,
					getBaseContext().getResources().getDisplayMetrics());

		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			SharedPreferences mysharedpref = getSharedPreferences("restaurant",
					Activity.MODE_PRIVATE);
			Abbreviation = mysharedpref.getString("Abbreviation", "en");
			Locale localeDefult = new Locale(Abbreviation);
			Locale.setDefault(localeDefult);
			Configuration config = new Configuration();
			config.locale = localeDefult;
			getResources().updateConfiguration(
					config,
					getBaseContext().getResources().getDisplayMetrics());
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				Activity.MODE_PRIVATE);
		// Re-applies the saved language before the state is saved, with "en" when none is stored.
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
	 * A reply of "-1", ignoring surrounding whitespace, shows the generic alert string; any other
	 * text, including server error bodies, is shown as it is.
	 */
	public void resultAlert(String HasilProses) {
		if (HasilProses.trim().equalsIgnoreCase("-1")) {
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(getResources().getString(R.string.alert))
					.setPositiveButton(getResources().getString(R.string.buttonok),
							null).show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(HasilProses)
					.setPositiveButton(getResources().getString(R.string.buttonok), null)
					.show();

		}
	}

	/**
	 * Sends the call-waiter request: onPreExecute shows an indeterminate progress dialog,
	 * doInBackground posts the room id, and onPostExecute dismisses the dialog and shows the
	 * result.
	 */
	public class sendData extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Create progress dialog
			dialog = ProgressDialog.show(Home.this, "",
					getString(R.string.sending_alert), true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			SharedPreferences mysharedpref = getSharedPreferences("restaurant",
					Activity.MODE_PRIVATE);

			String RoomName = mysharedpref.getString("RoomName", "");
			int RoomID = mysharedpref.getInt("RoomId", 0);
			// The room id defaults to 0 when none is saved and is sent as text. The reply goes
			// into the shared Result field for onPostExecute.
			Result = getRequest(RoomID + "");

			// dismiss dialog if there is no connection
			if (IOConnection == 0)
				dialog.dismiss();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			dialog.dismiss();

			// IOConnection 0 shows the generic alert through the "-1" path; otherwise the text
			// from getRequest is shown.
			if (IOConnection == 0) {
				resultAlert("-1");
			} else {
				resultAlert(Result);
			}
		}
	}

	/**
	 * Returns the text to show the user; it never returns null. The endpoint is first probed with
	 * isConnected, and a request is posted only if that probe gets HTTP 200.
	 */
	public String getRequest(String roomid) {

		String result;

		if (isConnected(Utils.callwaiterAPI)) {
			HttpClient client = new DefaultHttpClient();
			// Connection and read timeouts are 5 seconds each, so a stalled server yields "Can not
			// connect" after at most about 5 seconds per stage.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);

			HttpPost request = new HttpPost(Utils.callwaiterAPI);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);

				// The server receives one form field, "id", holding the room id.
				nameValuePairs.add(new BasicNameValuePair("id", roomid));

				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				HttpResponse response = client.execute(request);

				// The body is read and its leading byte order mark stripped, then it replaces the
				// result; the status check below may replace it again.
				result = removeUTF8BOM(request(response));
				client.getConnectionManager().shutdown();

				// On HTTP 200 the body is dropped and the localized waiter message is shown; any
				// other status shows the raw body.
				if (response.getStatusLine().getStatusCode() == 200)
					result = getResources().getString(R.string.waiteralert);

			} catch (IOException e) {
				// The IOException handler must come before the general Exception one, or the
				// compiler rejects it as unreachable; each sets a different message.
				IOConnection = 1;
				result = "Can not connect";

			} catch (Exception e) {
				IOConnection = 1;
				result = "Unable to connect.";

			}

		} else {
			// not connected sir
			IOConnection = 1;
			// Reached when the probe fails, so no request is posted at all.
			result = getResources().getString(R.string.cannotconnected);
		}

		return result;
	}

	/**
	 * Returns true only when there is an active connected network and a request to strUrl returns
	 * HTTP 200; any other code or any exception gives false.
	 */
	public boolean isConnected(String strUrl) {
		boolean bIsConnected = false;

		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null && netInfo.isConnected()) {
				URL url = new URL(strUrl);
				HttpURLConnection urlc = (HttpURLConnection) url
						.openConnection();
				// The connect timeout is 2 seconds, and "Connection: close" stops the connection
				// being kept for reuse after this check.
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(2 * 1000);
				urlc.connect();

				if (urlc.getResponseCode() == 200) {
					bIsConnected = true;
				}
				urlc.disconnect();

			} // if

		} catch (IOException e) {
			Log.e("get", e.getMessage());
		} catch (Exception ee) {

		}
		return bIsConnected;
	}

	/**
	 * Removes at most one leading U+FEFF; later occurrences stay. request never returns null, so
	 * the startsWith call here always has a string.
	 */
	private static String removeUTF8BOM(String requestString) {
		if (requestString.startsWith(UTF8_BOM)) {
			requestString = requestString.substring(1);
		}
		return requestString;
	}

	/**
	 * Returns the body with "\n" after every line, so a one-line reply "OK" comes back as "OK\n";
	 * on any exception it returns "Error". Bytes are decoded with the platform default charset.
	 */
	public static String request(HttpResponse response) {
		String result = "Error";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();
			result = str.toString();
		} catch (Exception ex) {
			result = "Error";
		}
		return result;
	}

	/********************************************* Get Language ******************************************/
	public class getLanguage extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			// Looks up the server id for the current language; 0 means the lookup failed or found
			// nothing, so the server's default language is used instead.
			int language_id = getLanguage(Abbreviation);

			// Both branches store the chosen id under "Language_Id"; if the default lookup also
			// fails, 0 is stored.
			if (language_id == 0) {
				language_id = getDefaultLanguage();
				SharedPreferences preferences = getSharedPreferences(
						"restaurant", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit2 = preferences.edit();
				edit2.putInt("Language_Id", language_id);
				edit2.commit();
			} else {
				SharedPreferences preferences = getSharedPreferences(
						"restaurant", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit2 = preferences.edit();
				edit2.putInt("Language_Id", language_id);
				edit2.commit();
			}

			return null;
		}

		/****************************************************
		 * This method runs on the UI thread after doInBackground method
		 * completes and processes the result or exceptions.
		 * ***********************************************************************************/
		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Stores the server's default language id under "Language_Id" without trying the current
	 * language first.
	 */
	public class getDefaultLanguage extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			int language_id = getDefaultLanguage();
			SharedPreferences preferences = getSharedPreferences("restaurant",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit2 = preferences.edit();
			edit2.putInt("Language_Id", language_id);
			edit2.commit();

			return null;
		}

		/****************************************************
		 * This method runs on the UI thread after doInBackground method
		 * completes and processes the result or exceptions.
		 * ***********************************************************************************/
		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Asks the server for the id of a language code; returns 0 on any failure or an empty result.
	 * The code is added to the query unencoded, which works for the two-letter codes used here.
	 */
	public int getLanguage(String abbreviation) {

		int language_id = 0;

		try {

			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); // Timeout
																					// Limit
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			// Both timeouts are 15 seconds.
			HttpUriRequest request = new HttpGet(Utils.GetLanguageIdAPI
					+ "?accesskey=" + Utils.AccessKey + "&abbreviation="
					+ abbreviation);
			HttpResponse response = client.execute(request);

			InputStream atomInputStream = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					atomInputStream));
			String line = "";
			String body = "";
			// Lines are joined with no separator, since the body is parsed as JSON.
			while ((line = in.readLine()) != null) {
				body += line;
			}
			in.close();
			// parse it to the json format array
			JSONObject jObj = new JSONObject(body);
			// Expected shape: {"data":[{"languages":{"Id":3}}]}, which gives 3. Only the first
			// array entry is read.
			JSONArray jArr = jObj.getJSONArray("data");

			int size = jArr.length();

			if (size > 0) {
				language_id = jArr.getJSONObject(0)
						.getJSONObject("languages")
						.getInt("Id");
			}
		} catch (Exception ex) {
			language_id = 0;
		}

		return language_id;
	}

	/**
	 * Same request and parsing as getLanguage but without the abbreviation parameter. An empty
	 * "data" array makes getJSONObject(0) throw, which the catch turns into 0.
	 */
	public int getDefaultLanguage() {

		int language_id = 0;

		try {

			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); // Timeout
																					// Limit
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			HttpUriRequest request = new HttpGet(Utils.GetDefaultLanguage
					+ "?accesskey=" + Utils.AccessKey);
			HttpResponse response = client.execute(request);

			InputStream atomInputStream = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					atomInputStream));
			String line = "";
			String body = "";
			while ((line = in.readLine()) != null) {
				body += line;
			}
			in.close();
			// parse it to the json format array
			JSONObject jObj = new JSONObject(body);
			JSONArray jArr = jObj.getJSONArray("data");

			int size = jArr.length();

			language_id = jArr.getJSONObject(0)
					.getJSONObject("languages")
					.getInt("Id");
		} catch (Exception ex) {
			language_id = 0;
		}
		return language_id;
	}

	/**
	 * Returns true only when the active network exists, reports connected and is in the CONNECTED
	 * state; any exception is logged and gives false.
	 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();

				if (info != null) {
					if (info.isConnected()) {
						// currently connected to the internet
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	private void saveReservationId(String reservationId) {

		// replace removes every byte order mark in the text, not just a leading one as
		// removeUTF8BOM does.
		String result = reservationId.replace(UTF8_BOM, "");

		SharedPreferences preferences = getSharedPreferences("restaurant",
				Activity.MODE_PRIVATE);

		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("RESERVATION_ID", result);
		edit.commit();
	}

	private String getVersionName() throws Exception
	{
	    // get app version name
	    PackageManager packageManager = this.getPackageManager();
	    PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(),0);

	    return packInfo.versionName;
	}

	/**
	 * Reads the settings password from the "restaurant" preferences, or "admin" when none has been
	 * saved, and sets the getPassword flag to true.
	 */
	public void parseJSONDataPassword() {

		SharedPreferences mysharedpref1 = getSharedPreferences("restaurant",
				Activity.MODE_PRIVATE);
		ClientPassword = mysharedpref1.getString("Password", "admin");

		getPassword = true;

	}

	/**
	 * Chooses the message for a wrong entry in passwordDialog: true shows the wrong-password
	 * toast, false the no-internet toast.
	 */
	private boolean getPassword = true;

	/**
	 * Runs parseJSONDataPassword in the background, then opens passwordDialog on the UI thread
	 * once ClientPassword is set.
	 */
	public class getPassword extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			parseJSONDataPassword();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			passwordDialog();
		}
	}

	/**
	 * Saves the currency from AppDAO.parseXMLCurrency under "Currency" without blocking the UI
	 * thread.
	 */
	public class getCurrency extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			String currency = AppDAO.parseXMLCurrency();

			SharedPreferences mysharedpref = getSharedPreferences("restaurant", Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = mysharedpref.edit();
			edit.putString("Currency", currency);
			edit.commit();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * A new masked EditText is created each time, so earlier input never carries over. The typed
	 * text must equal ClientPassword exactly, including case, to open SettingPreferences.
	 */
	private void passwordDialog() {

		edtPassword = new EditText(this);
		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.pleaseEnterPassword))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(edtPassword)
				.setPositiveButton(
						getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {

								if (edtPassword.getText().toString()
										.equals(ClientPassword)) {
									Intent intent = new Intent(Home.this,
											SettingPreferences.class);
									startActivity(intent);
									overridePendingTransition(
											R.anim.animation_enter,
											R.anim.animation_leave);
									dialog.dismiss();

								} else if (getPassword) {
									Toast.makeText(
											Home.this,
											getString(R.string.wrongpassword),
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(Home.this,
											getString(R.string.no_internet),
											Toast.LENGTH_LONG).show();
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.button_cancel), null)
				.show();

	}


	/********************** CHOOSE LANGUAGE *************************************************/
	private void chooseLanguageDialog() {

		// List positions must match the case numbers in the switch below: position 7, "العربية",
		// becomes "ar", and position 28, "Türk", becomes "tr". Adding a language means adding a
		// label and a case at the same index.
		String[] languages = new String[] { "English", "中文", "한국의",
				"русский", "Nederlands", "Español", "français", "العربية",
				"ภาษาไทย", "Italia", "português", "Sverige", "suomalainen",
				"dansk", "Deutsch", "Norge", "български", "čeština", "eesti",
				"ελληνικά", "עברית", "magyar", "日本の", "Latvijas",
				"Lietuvos", "polski", "român", "slovenský", "Türk" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, languages);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setAdapter(adapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						// Category's static list is emptied before the language changes.
						Category.list_cate.clear();
						SharedPreferences mysharedpref = getSharedPreferences(
								"restaurant", Activity.MODE_PRIVATE);
						SharedPreferences.Editor edit = mysharedpref.edit();
						// Every case does the same three things for its code: it sets the JVM
						// default locale, saves the code as "Abbreviation" and updates the base
						// context's resources so strings load in that language.
						switch (item) {
							case 0:
								Locale locale = new Locale("en");
								Locale.setDefault(locale);
								edit.putString("Abbreviation", "en");

								Configuration config = new Configuration();
								config.locale = locale;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 1:
								Locale locale1 = new Locale("zh");
								Locale.setDefault(locale1);
								edit.putString("Abbreviation", "zh");

								Configuration config1 = new Configuration();
								config1.locale = locale1;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config1,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 2:
								Locale locale2 = new Locale("ko");
								Locale.setDefault(locale2);
								edit.putString("Abbreviation", "ko");

								Configuration config2 = new Configuration();
								config2.locale = locale2;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config2,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 3:
								Locale locale3 = new Locale("ru");
								Locale.setDefault(locale3);
								edit.putString("Abbreviation", "ru");

								Configuration config3 = new Configuration();
								config3.locale = locale3;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config3,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 4:
								Locale locale4 = new Locale("nl");
								Locale.setDefault(locale4);

								edit.putString("Abbreviation", "nl");

								Configuration config4 = new Configuration();
								config4.locale = locale4;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config4,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 5:
								Locale locale5 = new Locale("es");
								Locale.setDefault(locale5);
								Configuration config5 = new Configuration();
								edit.putString("Abbreviation", "es");

								config5.locale = locale5;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config5,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 6:
								Locale locale6 = new Locale("fr");
								Locale.setDefault(locale6);
								Configuration config6 = new Configuration();
								edit.putString("Abbreviation", "fr");

								config6.locale = locale6;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config6,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 7:
								Locale locale7 = new Locale("ar");
								Locale.setDefault(locale7);

								edit.putString("Abbreviation", "ar");

								Configuration config7 = new Configuration();
								config7.locale = locale7;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config7,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 8:
								Locale locale8 = new Locale("th");
								Locale.setDefault(locale8);

								edit.putString("Abbreviation", "th");

								Configuration config8 = new Configuration();
								config8.locale = locale8;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config8,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 9:
								Locale locale9 = new Locale("it");
								Locale.setDefault(locale9);
								edit.putString("Abbreviation", "it");

								Configuration config9 = new Configuration();
								config9.locale = locale9;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config9,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 10:
								Locale locale10 = new Locale("pt");
								Locale.setDefault(locale10);
								edit.putString("Abbreviation", "pt");

								Configuration config10 = new Configuration();
								config10.locale = locale10;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config10,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;

							case 11:
								Locale locale11 = new Locale("sv");
								Locale.setDefault(locale11);
								edit.putString("Abbreviation", "sv");

								Configuration config11 = new Configuration();
								config11.locale = locale11;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config11,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 12:
								Locale locale12 = new Locale("fi");
								Locale.setDefault(locale12);
								edit.putString("Abbreviation", "fi");

								Configuration config12 = new Configuration();
								config12.locale = locale12;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config12,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 13:
								Locale locale13 = new Locale("da");
								Locale.setDefault(locale13);

								edit.putString("Abbreviation", "da");

								Configuration config13 = new Configuration();
								config13.locale = locale13;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config13,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 14:
								Locale locale14 = new Locale("de");
								Locale.setDefault(locale14);

								edit.putString("Abbreviation", "de");

								Configuration config14 = new Configuration();
								config14.locale = locale14;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config14,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 15:
								Locale locale15 = new Locale("no");
								Locale.setDefault(locale15);

								edit.putString("Abbreviation", "no");

								Configuration config15 = new Configuration();
								config15.locale = locale15;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config15,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 16:
								Locale locale16 = new Locale("bg");
								Locale.setDefault(locale16);

								edit.putString("Abbreviation", "bg");

								Configuration config16 = new Configuration();
								config16.locale = locale16;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config16,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 17:
								Locale locale17 = new Locale("cs");
								Locale.setDefault(locale17);

								edit.putString("Abbreviation", "cs");

								Configuration config17 = new Configuration();
								config17.locale = locale17;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config17,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;

							case 18:
								Locale locale18 = new Locale("et");
								Locale.setDefault(locale18);

								edit.putString("Abbreviation", "et");

								Configuration config18 = new Configuration();
								config18.locale = locale18;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config18,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;

							case 19:
								Locale locale19 = new Locale("el");
								Locale.setDefault(locale19);

								edit.putString("Abbreviation", "el");

								Configuration config19 = new Configuration();
								config19.locale = locale19;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config19,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 20:
								Locale locale20 = new Locale("he");
								Locale.setDefault(locale20);

								edit.putString("Abbreviation", "he");

								Configuration config20 = new Configuration();
								config20.locale = locale20;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config20,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 21:
								Locale locale21 = new Locale("hu");
								Locale.setDefault(locale21);

								edit.putString("Abbreviation", "hu");

								Configuration config21 = new Configuration();
								config21.locale = locale21;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config21,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 22:
								Locale locale22 = new Locale("ja");
								Locale.setDefault(locale22);

								edit.putString("Abbreviation", "ja");

								Configuration config22 = new Configuration();
								config22.locale = locale22;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config22,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 23:
								Locale locale23 = new Locale("lv");
								Locale.setDefault(locale23);

								edit.putString("Abbreviation", "lv");

								Configuration config23 = new Configuration();
								config23.locale = locale23;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config23,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 24:
								Locale locale24 = new Locale("lt");
								Locale.setDefault(locale24);

								edit.putString("Abbreviation", "lt");

								Configuration config24 = new Configuration();
								config24.locale = locale24;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config24,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 25:
								Locale locale25 = new Locale("pl");
								Locale.setDefault(locale25);

								edit.putString("Abbreviation", "pl");

								Configuration config25 = new Configuration();
								config25.locale = locale25;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config25,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 26:
								Locale locale26 = new Locale("ro");
								Locale.setDefault(locale26);

								edit.putString("Abbreviation", "ro");

								Configuration config26 = new Configuration();
								config26.locale = locale26;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config26,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 27:
								Locale locale27 = new Locale("sk");
								Locale.setDefault(locale27);

								edit.putString("Abbreviation", "sk");

								Configuration config27 = new Configuration();
								config27.locale = locale27;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config27,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;
							case 28:
								Locale locale28 = new Locale("tr");
								Locale.setDefault(locale28);
								Configuration config28 = new Configuration();
								edit.putString("Abbreviation", "tr");

								config28.locale = locale28;
								getBaseContext()
										.getResources()
										.updateConfiguration(
												config28,
												getBaseContext().getResources()
														.getDisplayMetrics());
								break;

							default:
								break;
						}

						// The new Abbreviation is committed before the relaunch so the restarted
						// screens read it.
						edit.commit();
						// Starts the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP so it is
						// rebuilt with the new locale.
						Intent i = getBaseContext().getPackageManager()
								.getLaunchIntentForPackage(
										getBaseContext().getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
		alertDialogBuilder.show();
	}

	/**
	 * Returns null when the file doesn't exist, can't be decoded, or any exception occurs, so
	 * callers must accept a null bitmap.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Reports the UpdateManager's progress to the user. The progress dialog exists only after the
	 * user accepts an update, so each use checks for null and that it is still showing.
	 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

		@Override
		public void downloadProgressChanged(int progress) {

			// The dialog's maximum is 100, so progress is expected as a percentage from 0 to 100.
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
	            updateProgressDialog.setProgress(progress);
	        }
		}

		@Override
		public void downloadCompleted(Boolean success, CharSequence errorMsg) {
	        if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
	            updateProgressDialog.dismiss();
	        }
	        // Success hands the downloaded package to updateMan.update(); failure offers a retry
	        // that calls downloadPackage again, or a button that simply closes.
	        if(success){
	            //下载完后安装
	            updateMan.update();
	        }else{
	            //如果失败提示重新下载
	            DialogHelper.Confirm(Home.this, R.string.dialog_error_title,
	                    R.string.dialog_downfailed_msg,
	                    R.string.dialog_downfailed_btndown,
	                    new DialogInterface.OnClickListener() {

	                        @Override
	                        public void onClick(DialogInterface dialog,int which) {
	                            updateMan.downloadPackage();
	                        }
	                    }, R.string.dialog_downfailed_btnnext, null);
	        }

		}

		@Override
		public void downloadCanceled() {

		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate,
				CharSequence updateInfo) {
			// The update message is built from two string resources with the server's updateInfo
			// between them. Accepting creates the horizontal progress dialog before the download
			// starts, so progress callbacks have somewhere to report.
			if(hasUpdate){
	            //如果有更新包
	            DialogHelper.Confirm(Home.this,getText(R.string.dialog_update_title),
	            getText(R.string.dialog_update_msg).toString() + updateInfo + getText(R.string.dialog_update_msg2).toString(),
	                    getText(R.string.dialog_update_btnupdate),
	                    new DialogInterface.OnClickListener() {

	                        @Override
	                        public void onClick(DialogInterface dialog,int which) {
	                            // 更新

	                            updateProgressDialog = new ProgressDialog(Home.this);
	                            updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
	                            updateProgressDialog.setIndeterminate(false);
	                            updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                            updateProgressDialog.setMax(100);
	                            updateProgressDialog.setProgress(0);
	                            updateProgressDialog.show();

	                            // The download starts only after the dialog is showing, so
	                            // downloadProgressChanged can update it from the first report.
	                            updateMan.downloadPackage();

	                        }
	                    }, getText(R.string.dialog_update_btnnext), null);

	        }
		}
	};

	/**
	 * Declared after appUpdateCb, but the callback reads it only when it runs, by which time
	 * onCreate has assigned it.
	 */
	private UpdateManager updateMan;
    private ProgressDialog updateProgressDialog;

	@Override
	protected void onDestroy() {
		// Removing the activity here keeps the static list from holding destroyed activities that
		// the exit dialog would try to finish.
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
