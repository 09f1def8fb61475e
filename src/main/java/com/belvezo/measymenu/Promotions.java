/*
 * Shows a server-hosted promotions slider in a WebView sized to the screen, with buttons to go
 * back and to call a waiter. onCreate reads the server base URL from the "restaurant" preferences
 * and rebuilds every shared endpoint through SetUrl. It then measures the display and loads
 * SliderUrl with the locale's language code and a computed height. The page calls back through the
 * "roid" JavaScript object to open PromotionDetail for a chosen id. The call-waiter button runs
 * sendData off the UI thread, which posts the stored room id to callwaiterAPI and shows the
 * outcome in an alert, with IOConnection as the flag the task and getRequest share.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class Promotions extends Activity {
	WebView webview;
	ImageButton imgRefresh, imgNavBack, imgCallWaiter, btnHome;
	String Result;
	/**
	 * Number of dp taken off the 90 dp bottom margin in landscape: 30 when the lock flag is set,
	 * otherwise 0.
	 */
	int webviewHeight = 0;
	/**
	 * 1 means the last call-waiter request finished without an exception; getRequest sets it to 0
	 * on failure, and onPreExecute resets it to 1 before each send.
	 */
	private int IOConnection = 1;
	/**
	 * Language code of the current locale, for example "en", sent as the abbreviation query
	 * parameter.
	 */
	String Abbreviation;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContainer());
		
		// The activity stays in Home.activityList until the back button or onDestroy removes it.
		Home.activityList.add(this);
		
		//Get data from local variable
		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				Activity.MODE_PRIVATE);
		// This must be set before SetUrl, because every endpoint is built by appending a path to
		// it.
		Utils.BASE_URL = mysharedpref.getString("ServerUrl", "");
		SetUrl(); // set api url
		
		Locale current = getResources().getConfiguration().locale;
		Abbreviation = current.getLanguage();//get language
		
		webview = (WebView) findViewById(R.id.webview);
		imgNavBack = (ImageButton) findViewById(R.id.imgNavBack);
		imgCallWaiter = (ImageButton) findViewById(R.id.imgCallwaiter);
		imgRefresh = (ImageButton) findViewById(R.id.imgRefresh);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
	
		imgNavBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Removing this entry before finish is harmless to repeat, since onDestroy removes
				// it again and a second remove finds nothing.
				Home.activityList.remove(Promotions.this);
				finish();				
				overridePendingTransition(R.anim.animation_lefttoright_enter,
						R.anim.animation_lefttoright_leave);
			}
		});
		
		imgCallWaiter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only Wi-Fi counts here, so a device on mobile data alone gets the toast.
				boolean connect = isWifiConnected(Promotions.this);
				if (connect) {
					new sendData().execute();
				} else {
					Toast.makeText(Promotions.this, "Please Open Wifi", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		/**
		 * Webview setting
		 * */
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        try {
          	// read the launcher's lock state to decide on fullscreen mode
          	Context othercontext = createPackageContext("com.belvezo.launcher", Context.CONTEXT_IGNORE_SECURITY);
          	SharedPreferences pref = othercontext.getSharedPreferences("belvezo", 
          	                                Context.MODE_PRIVATE);
          	boolean lockAdmin = pref.getBoolean("LockAdmin", false);
          	Log.e("get", lockAdmin+"");
          	
          	if(lockAdmin){
          		// Fullscreen frees the status bar, so landscape reserves 90 - 30 = 60 dp at the
          		// bottom instead of 90.
          		webviewHeight = 30;
        		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          	}else{
          		webviewHeight = 0;
          	}
          			} catch (PackageManager.NameNotFoundException e) {
          		e.printStackTrace();
          	}
        
        int wPix = dm.widthPixels;
        // The slider is kept at a 2:1 ratio, e.g. an 800 px wide screen gives a 400 px tall view
        // before the small padding added below.
        int hPix = wPix/2;
                  
        Configuration mConfiguration = getApplication().getResources().getConfiguration();
        
        double htmlHeight;
        
        if(mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT){

        	hPix = dip2px(this, 30);
        	hPix = wPix/2;
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wPix+px2dip(this, 10), hPix+px2dip(this, 5));
            
            // Portrait sends a fixed page height rather than one derived from the view's aspect
            // ratio.
            htmlHeight = 305; 
            webview.setLayoutParams(lp); 
            Log.e("get", "PORTRAIT");
            Log.e("get", "width:"+wPix+"|height:"+hPix);

        }else{
            	
        	// The left margin is 0 dp, so the view spans the full display width.
        	wPix = dip2px(this, 0); //left
            wPix = dm.widthPixels - wPix;

        	// The bottom margin (90 dp minus webviewHeight) is subtracted from the display height.
        	hPix = dip2px(this, 90-webviewHeight);	//buttom
        	hPix = dm.heightPixels - hPix;
        
            // Scales a 600-unit-wide page to the view's aspect ratio, e.g. a 1280x720 display at
            // density 1 without the lock gives hPix = 720 - 90 = 630, a ratio of about 2.03, a
            // height of about 295.3, and 295 sent.
            htmlHeight = 600/(wPix/(double)hPix);
            Log.e("get", "htmlHeight:"+htmlHeight);
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wPix+px2dip(this, 10), hPix+px2dip(this, 7));
            webview.setLayoutParams(lp); 
            Log.e("get", "Land");
            Log.e("get", "width:"+wPix+"|height:"+hPix); 

        }
          
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		JsObj jo = new JsObj(this);
		// Exposes JsObj to page scripts as window.roid; only its @JavascriptInterface methods can
		// be called.
		webview.addJavascriptInterface(jo, "roid");
		
		// The result is not used, and the page is loaded whatever the Wi-Fi state.
		isWifiConnected(Promotions.this);
		
		// For example, it yields ".../slider.php?abbreviation=en&height=295".
		String strURL = Utils.SliderUrl + "?abbreviation=" + Abbreviation + "&height=" + (int)htmlHeight;
		Log.e("get", strURL);
		webview.loadUrl(strURL);
		
		// Any load error replaces the page with the bundled Error.html.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webview.loadUrl("file:///android_asset/Error.html");
			}
		});

	}

	protected int getContainer() {

		return R.layout.promotions;
	}
    
	/**
	 * Bridge object for page scripts; WebView invokes its methods on a background thread, not the
	 * UI thread.
	 */
	class JsObj {
	    private Context con;
	    public JsObj(Context con) {
	            this.con = con;
	    }
	    
	    /**
		 * Promotion Detail
		 * @param  Id promotion id
		 * @return "run"
		 * */
	    @JavascriptInterface
	    public String getPromotion(int Id){
			// Opens the detail screen with the id as the "Pro_Id" extra; the "run" return only
			// tells the page the call went through.
			Intent iPromotionDetail = new Intent(Promotions.this, PromotionDetail.class);
		    //Pass data
			iPromotionDetail.putExtra("Pro_Id", Id);
		    startActivity(iPromotionDetail);
	        return "run";
	    }
	}
    
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel, e.g. 30 dp at density 1.33
		// gives 39.9 + 0.5, truncated to 40.
		return (int) (dpValue * scale + 0.5f);
		}
		
	public static int px2dip(Context context, int pxValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        // This is the inverse of dip2px, e.g. 10 px at density 2 gives 5 + 0.5, truncated to
	        // 5.
	        return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Returns true only when an active network exists and a request to strUrl answers 200 within a
	 * 2 s connect timeout; any exception leaves the result false.
	 */
	public boolean isConnected(String strUrl)
	{
		boolean bReturn = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			
			if (netInfo != null && netInfo.isConnected())
			{
				URL url = new URL(strUrl); 
				HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
				urlc.setRequestProperty("Connection","close");
				urlc.setConnectTimeout(2000);
				urlc.connect();
				if(urlc.getResponseCode() == 200) // 200 = "OK" code (http connection is fine)
					bReturn = true;
				else 
					bReturn = false;
				urlc.disconnect();
			}
		}
		catch (IOException e) {
			Log.e("get", e.getMessage());
		} catch (Exception e2)
		{
			// otherwise "bReturn" already equals false;
		}
		
		return bReturn;
	}
	
	//Alert false
	public void resultAlert(String HasilProses) {
		// "-1" is the failure sentinel and shows the generic R.string.alert text; any other text
		// is shown as it is.
		if (HasilProses.trim().equalsIgnoreCase("-1")) {
			// false connection
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(getResources().getString(R.string.alert))
					.setPositiveButton(
							getResources().getString(R.string.buttonok), null)
					.show();
		} else {
			new AlertDialog.Builder(this).setTitle("").setMessage(HasilProses)
					.setPositiveButton(getResources().getString(R.string.buttonok), null)
					.show();
		}
	}
	
	/**
	 * Probes the endpoint with isConnected first, then posts the form field id=roomid with 5 s
	 * connect and read timeouts. A 200 reply is replaced by the waiteralert string, and any other
	 * status returns the BOM-stripped body. Exceptions set IOConnection to 0, so onPostExecute
	 * shows the generic alert instead of the returned text.
	 */
	public String getRequest(String roomid) {
		String result = "";

		if (isConnected(Utils.callwaiterAPI)) {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					5000);// 5s timeout
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);// 5s
																		// timeout
			HttpPost request = new HttpPost(Utils.callwaiterAPI);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				nameValuePairs.add(new BasicNameValuePair("id", roomid));
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				request.setEntity(entityRequest);

				final HttpResponse response = client.execute(request);

				// The body is read before shutdown, since shutting down the connection manager
				// releases the connection the entity streams from.
				result = removeUTF8BOM(request(response));
				client.getConnectionManager().shutdown();
				if (response.getStatusLine().getStatusCode() == 200)
					result = getResources().getString(R.string.waiteralert);

			} catch (IOException e) {
				// timeout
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
	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}
	
	public static final String UTF8_BOM = "\uFEFF";

	/**
	 * Strips a single leading U+FEFF so text from the server that starts with a byte order mark
	 * displays cleanly.
	 */
	private static String removeUTF8BOM(String s) {
		if (s.startsWith(UTF8_BOM)) {
			s = s.substring(1);
		}
		return s;
	}
	
	/********************** Parse the inputstream to String ***************************************/
	public static String request(HttpResponse response) {
		 // Any failure while reading returns "Error"; otherwise each line gets a trailing "\n", so
		 // a non-empty body always ends with a newline.
		 String result = "Error";
		 try{
			 InputStream in = response.getEntity().getContent();
		     BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		     StringBuilder str = new StringBuilder();
		     String line = null;
		     while((line = reader.readLine()) != null){
		            str.append(line + "\n");
		     }
		     in.close();
		     result = str.toString();
		 }catch(Exception ex){
		  ;
		 }
		 return result;
	}
	
	/**
	 * sendData
	 * post data to the server
	 * sending alert
	 * */
	public class sendData extends AsyncTask<Void, Void, Void> {
		/**
		 * Indeterminate progress dialog shown from onPreExecute until onPostExecute dismisses it.
		 */
		ProgressDialog dialog;

		protected void onPreExecute() {
			// Starting alert dialog
			dialog = ProgressDialog.show(Promotions.this, "",
					getString(R.string.sending_alert), true);
			// The flag is reset before every send so that an earlier failure doesn't carry over
			// into this one.
			IOConnection = 1;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			SharedPreferences mysharedpref1 = getSharedPreferences("restaurant",
					Activity.MODE_PRIVATE);
			mysharedpref1.getString("RoomName", "");
			// If RoomId was never saved, the room id is sent as "0".
			int rId = mysharedpref1.getInt("RoomId", 0);
			
			Result = getRequest(rId + "");

			if (IOConnection == 0) {
				dialog.dismiss();

			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			// close the alert
			dialog.dismiss();
			// Any failure shows the generic alert rather than the error text that getRequest
			// returned.
			if (IOConnection == 0) {
				resultAlert("-1");
			} else {
				resultAlert(Result);
			}
		}
	}
	
	/**
	 * Overwrites the shared endpoint fields for the whole app; paths are appended with no
	 * separator, so BASE_URL must end with a slash for these to form valid URLs.
	 */
	void SetUrl(){
		Utils.AdminPageURL = Utils.BASE_URL;
		Utils.CategoryAPI = Utils.BASE_URL + "api/get-all-category-data.php";
		Utils.MenuAPI = Utils.BASE_URL + "api/get-menu-data-by-category-id.php";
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
		Utils.PromotionListAPI = Utils.BASE_URL + "api/get-promotion-list.php";
		Utils.PromotionDetailAPI = Utils.BASE_URL + "api/get-promotion-detail.php";
		Utils.orderListAPI = Utils.BASE_URL + "api/get-orderlist-by-tableid.php";
		Utils.deleteOrderList = Utils.BASE_URL + "api/delete-orderlist-by-id.php";
		Utils.OrderDetailsAPI = Utils.BASE_URL + "api/get-order-by-table.php";
		Utils.CheckOrderListAPI = Utils.BASE_URL + "api/check-orderlist.php";
		Utils.GetLanguageIdAPI = Utils.BASE_URL + "api/get-language-id.php";
		Utils.GetAllLanguage = Utils.BASE_URL + "api/get-all-language.php";
		Utils.GetDefaultLanguage = Utils.BASE_URL + "api/get-default-language.php";
		Utils.UpdateTotalPrice = Utils.BASE_URL + "api/update-totalprice.php";
		Utils.UpdateDataAPI = Utils.BASE_URL + "api/update-reservation.php";
		Utils.GetMenuPictureAPI = Utils.BASE_URL + "api/get-all-menu.php";
		Utils.deleteOrderAPI = Utils.BASE_URL + "api/delete-order-by-id.php";
		Utils.updateOrder = Utils.BASE_URL + "api/update-order-dining.php";
	}

	@Override
	protected void onDestroy() {
		// The activity is dropped from the shared list whenever it is destroyed, including when
		// the back button was not used.
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
