/*
 * Shows the configured server's news page in a WebView and lets the guest call a waiter for the
 * room saved in preferences. onCreate reads the server base URL from the "restaurant" preferences,
 * rebuilds the Utils endpoints from it through SetUrl, then loads Utils.News; any page load error
 * swaps in a bundled error page. The call-waiter button starts sendData only on Wi-Fi; its
 * background step calls getRequest and its UI step shows the outcome through resultAlert.
 * IOConnection and Result are the state these share: sendData resets IOConnection to 1, getRequest
 * sets it to 0 on an exception, and that choice decides whether the reply or the generic alert is
 * shown.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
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

public class News extends Activity{
	WebView webview;
	ImageButton imgRefresh,imgCallWaiter,imgNavBack,btnHome;
	/**
	 * 30 when the launcher's LockAdmin preference is true, 0 when it is false; it keeps its
	 * initial 0 if the launcher package cannot be found.
	 */
	int webviewHeight=0;
	/**
	 * 1 while the current call-waiter request has not thrown; onPreExecute resets it before each
	 * send, so a failure from an earlier send does not carry over.
	 */
	private int IOConnection = 1;
	
	/**
	 * Result is written by getRequest on the background thread and read in onPostExecute after
	 * that thread finishes.
	 */
	String Abbreviation,Result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 		 
		 setContentView(getContainer());
		 // onDestroy removes this entry again, keeping Home.activityList in step with open screens.
		 Home.activityList.add(News.this);
		 
		 SharedPreferences sp = getSharedPreferences("restaurant", Activity.MODE_PRIVATE);
		 // SetUrl must run after this assignment, because it builds every endpoint by appending a
		 // path to BASE_URL.
		 Utils.BASE_URL = sp.getString("ServerUrl", "");
		 SetUrl();
		 Locale CurLocale = getResources().getConfiguration().locale;
		 Abbreviation = CurLocale.getLanguage();//eg.en De
		 
		 webview = (WebView) findViewById(R.id.webview);
		 imgNavBack = (ImageButton)findViewById(R.id.imgNavBack);
		 imgCallWaiter = (ImageButton)findViewById(R.id.imgCallwaiter);
		 imgRefresh = (ImageButton)findViewById(R.id.imgRefresh);
		 btnHome = (ImageButton)findViewById(R.id.btnHome);
		
		 imgNavBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// List.remove on an element that is already gone just returns false, so the
					// second removal in onDestroy has no effect.
					Home.activityList.remove(News.this);
					News.this.finish();
					News.this.overridePendingTransition(R.anim.animation_lefttoright_enter, R.anim.animation_lefttoright_leave);
				}
			});
		
		 imgCallWaiter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the Wi-Fi network counts here, so a device on mobile data alone gets
					// the toast instead of a request.
					boolean connect = isWifiConnected(News.this);
					if(connect)
					{
					 // A new task object is made on each click because an AsyncTask instance can
					 // be executed only once.
					 new sendData().execute();
					}
					else{
						Toast.makeText(News.this, "Please Open Wifi", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
      //check lockadmin    	
        try {
			// Reads the "belvezo" preferences of another installed package; if that package is not
			// installed, the catch below leaves the window without full screen and webviewHeight
			// at 0.
			Context myContext=this.createPackageContext("com.belvezo.launcher", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences sharedPrefs = myContext.getSharedPreferences(
					"belvezo",MODE_PRIVATE);
			boolean lockAdmin = sharedPrefs.getBoolean("LockAdmin", false);	
			Log.e("get", lockAdmin+"");
			if (lockAdmin) {
				webviewHeight=30;
				 //full screen mode
			   getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			}
			else{
				webviewHeight=0;			   
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
       
       int w = dm.widthPixels/2;
          Configuration config = getApplication().getResources().getConfiguration();
          int orientation = config.orientation;
          
          
          boolean onWifi = isWifiConnected(this);
				String url = Utils.News;
				Log.e("get", url);
				// Utils.News was just set by SetUrl, so a base of "X/" loads "X/news.html".
				webview.loadUrl(url);	
				
		 // Any load error replaces the page with the Error.html asset; the failing URL is not
		 // loaded again.
		 webview.setWebViewClient(new WebViewClient() {
	    	  @Override
	    	  public void onReceivedError(WebView view, int errorCode,
	  				  String description, String failingUrl) {
	  				webview.loadUrl("file:///android_asset/Error.html");
	  			}
	    });
	}
	
	/**
	 * Passed to setContentView in onCreate; a subclass can override it to supply another layout,
	 * which must still contain the view ids looked up in onCreate.
	 */
	protected int getContainer() {
		return R.layout.news;
	}
	

	 /**
	  * Adding 0.5 before the int cast rounds to the nearest pixel: 11 dp at density 1.5 gives 16.5
	  * + 0.5 = 17.
	  */
	 public static int dip2px(Context context, float dpValue)
	    {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	    }
	    /**
	     * Same rounding in reverse: 25 px at density 2 gives 12.5 + 0.5 = 13 dp.
	     */
	    public static int px2dip(Context context, int pxValue)
	    {
	       final float scale = context.getResources().getDisplayMetrics().density;
	       return (int) (pxValue / scale + 0.5f);
	    }
		
	    /**
	     * Returns true only when an active network is connected and the URL answers with status
	     * 200; any exception leaves the result false.
	     */
	    public boolean isConnected(String strUrl) {
	        boolean isConnected = false;
	 
	        try {
	            // Connectivity manager object to check connectivity
	            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	 
	            // Get network information
	            NetworkInfo ni = cm.getActiveNetworkInfo();
	 
	            if (ni != null && ni.isConnected()) {
	                // Craft a new url
	                URL url = new URL(strUrl);
	                HttpURLConnection urlc = (HttpURLConnection) url
	                        .openConnection();
	 
	                // Set a low timeout of 2 seconds
	                urlc.setRequestProperty("Connection", "close");
	                // Only the connect phase is limited to 2000 ms; no read timeout is set.
	                urlc.setConnectTimeout(2000);
	                urlc.connect();
	 
	                // Finally check the status code
	                if (urlc.getResponseCode() == 200) {
	                    isConnected = true;
	                } else {
	                    isConnected = false;
	                }
	                urlc.disconnect();
	            } else {
	                isConnected = false;
	            }
	        } catch (IOException e) {
	            Log.e("get", e.getMessage());
	        } catch (Exception e) {
	 
	        }
	 
	        return isConnected;
	    }
	    
	    /**
	     * The trimmed text "-1" selects the localized alert string; any other text is shown as the
	     * dialog message unchanged.
	     */
	    public void resultAlert(String HasilProses)
		{
			if(HasilProses.trim().equalsIgnoreCase("-1"))
			{
				new AlertDialog.Builder(News.this)
		    	.setTitle("")
		    	.setMessage(getResources().getString(R.string.alert))
		    	.setPositiveButton(getResources().getString(R.string.buttonok), null)
		    	.show();
			}
			else
			{
				new AlertDialog.Builder(News.this)
				.setTitle("")
				.setMessage(HasilProses)
				.setPositiveButton(getResources().getString(R.string.buttonok), null)
				.show();
			}
		}
	 
		/**
		 * Makes blocking network calls, so it is called from sendData.doInBackground rather than
		 * the UI thread. The reply body is read and stripped of its BOM; on HTTP 200 the result is
		 * the fixed waiteralert string, else that reply. On any exception IOConnection is set to 0.
		 */
		public String getRequest(String roomid)
		{
			String result;
	        // The endpoint is probed first; if the probe does not get status 200, no POST is sent
	        // and the cannotconnected string is returned.
	        if(isConnected(Utils.callwaiterAPI))
	        {
				//Request	
	        	HttpClient client = new DefaultHttpClient(); 
	        	// Connection setup and each socket read are each limited to 5 seconds.
	        	HttpConnectionParams.setConnectionTimeout(client.getParams(), 5*1000); //set timeout
	        	HttpConnectionParams.setSoTimeout(client.getParams(), 5*1000);
				HttpPost request = new HttpPost(Utils.callwaiterAPI);
				try {
				    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
				    nameValuePairs.add(new BasicNameValuePair("id", roomid));
				    // The form body carries one UTF-8 encoded field, id, holding the room id as
				    // text.
				    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, org.apache.http.protocol.HTTP.UTF_8));
				    HttpResponse response = client.execute(request);				    
				    // The body is read before shutdown, since shutting down the connection manager
				    // releases the underlying connection.
				    result = removeUTF8BOM(request(response));
				    client.getConnectionManager().shutdown();
				    // On 200 the server's text is replaced by the localized waiteralert message;
				    // any other status shows the body as received, or "Error" if reading it
				    // failed.
				    if (response.getStatusLine().getStatusCode() == 200)
				    	result = getResources().getString(R.string.waiteralert);
				} catch (IOException e) {
					// With IOConnection at 0, onPostExecute shows the generic alert, so the
					// strings set in these catch blocks are not displayed.
					IOConnection=0;
					result = "Can not connect";	
				}
				catch (Exception e) {
					IOConnection=0;
					result = "Unable to connect.";	
					
				}
				
	        }
			else
			{
				result = getResources().getString(R.string.cannotconnected);
			}
		        return result;
		}        
	 
	    /**
	     * Checks the Wi-Fi network itself, not whichever network is currently active.
	     */
	    public static boolean isWifiConnected(Context context) {
			   ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			   NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			   return wifiNetworkInfo.isConnected();
			}
	    
	    /**
	     * Shows a progress dialog, runs getRequest off the UI thread, then presents the outcome in
	     * a dialog on the UI thread.
	     */
	    public class sendData extends AsyncTask<Void, Void, Void>{
	    	ProgressDialog dialog;
	    	
	    	@Override
	    	protected void onPreExecute() {
	    		dialog = ProgressDialog.show(News.this, "", getString(R.string.sending_alert), true);
	    		IOConnection = 1;
	    	}
	    	@Override
	    	protected Void doInBackground(Void... arg0) {
	    		
	    		SharedPreferences mysharedpref1 = getSharedPreferences("restaurant", MODE_PRIVATE);
	    		String RoomName = mysharedpref1.getString("RoomName", "");
	    		// With no saved room, the id is 0 and is sent as the text "0".
	    		int RoomID = mysharedpref1.getInt("RoomId", 0);
					
	    			Result = getRequest(RoomID+"");	    	
	    			if(IOConnection == 0) {
	    				dialog.dismiss();
		    		}
					return null;
		    }
	    	
	    	@Override
	    	protected void onPostExecute(Void result) {
	    		
	    		dialog.dismiss();
	    		// A failed request shows the generic alert instead of Result.
	    		if(IOConnection == 0)
	    		{
	    			resultAlert("-1");
	    			return;
	    		}
	    		resultAlert(Result);
	    	}
	 }
	    
	    //Remove UTF8BOM
		private static String removeUTF8BOM(String s) {
			// Only one leading BOM character is removed; a BOM anywhere else stays in the text.
			if (s.startsWith(UTF8_BOM)) {
			  s = s.substring(1);
			}
			return s;
		}
		public static final String UTF8_BOM = "\uFEFF";
		
		//Read response body
		public static String request(HttpResponse response){
	         String result = "Error";
	        
	        try{
	            InputStream in  = response.getEntity().getContent();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	            StringBuilder str = new StringBuilder();
	            String line = null;
	            while((line = reader.readLine()) != null){
	            	str.append(line + "\n");
	            }
	            in.close();
	            result = str.toString();
	        }catch(Exception ex){
	            result = "Error";
	        }
	        return result;
	    }
	    /**
	     * Each endpoint is plain concatenation, so BASE_URL needs a trailing slash: a base "X"
	     * would give "Xnews.html".
	     */
	    void SetUrl()
		{
			Utils.AdminPageURL = Utils.BASE_URL;
			Utils.CategoryAPI = Utils.BASE_URL + "api/get-all-category-data.php";
			Utils.MenuAPI = Utils.BASE_URL + "api/get-menu-data-by-category-id.php";
			Utils.TaxCurrencyAPI = Utils.BASE_URL + "api/get-tax-and-currency.php";
			Utils.MenuDetailAPI = Utils.BASE_URL + "api/get-menu-detail.php";
			Utils.SendDataAPI = Utils.BASE_URL + "api/add-reservation.php";
			Utils.MenuSharingAPI = Utils.BASE_URL + "menu-sharing.php";
			Utils.ROOMS= Utils.BASE_URL + "api/get-rooms.php";
			Utils.News = Utils.BASE_URL + "news.html";
			Utils.callwaiterAPI = Utils.BASE_URL +"api/callwaiter.php";
			Utils.RestaurantAPI = Utils.BASE_URL + "api/get-restaurant.php";
			Utils.ClientPasswordAPI = Utils.BASE_URL + "api/get-clientpassword.php";
			Utils.SliderUrl = Utils.BASE_URL + "slider.php";
			Utils.PromotionListAPI = Utils.BASE_URL +"api/get-promotion-list.php";
			Utils.PromotionDetailAPI = Utils.BASE_URL +"api/get-promotion-detail.php";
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
			Utils.updateOrder =Utils.BASE_URL +"api/update-order-dining.php";

	}
	    
	    class JsObj {  
	        private Context con;  
	        public JsObj(Context con) {  
	            this.con = con;  
	        }  
	  
	        @JavascriptInterface  
	        public String getPromotion(int Id) {
	        	Intent iPromotionDetail = new Intent(News.this, PromotionDetail.class);
	    	 	iPromotionDetail.putExtra("Pro_Id", Id);
	    	 	startActivity(iPromotionDetail);   
	            return "run";  
	        }  
	    } 

	@Override
	protected void onDestroy() {
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
