/*
 * Sends a call-waiter request for the stored room and reports the outcome in a dialog. onCreate
 * copies ServerUrl from the "restaurant" preferences into Utils.BASE_URL, SetUrl rebuilds every
 * static endpoint URL from it, and only then does sendData run, because getRequest reads
 * Utils.callwaiterAPI. sendData shows a progress dialog, calls getRequest on a background thread,
 * stores its text in Result and passes it to resultAlert once back on the UI thread. Tapping OK in
 * that alert closes the activity.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class CallWaiter extends Activity {

	public static final String UTF8_BOM = "\uFEFF";
	private int IOConnection = 1;
	String Result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callwaiter);

		android.content.SharedPreferences mysharedpref = getSharedPreferences(
				"restaurant", Context.MODE_PRIVATE);
		Utils.BASE_URL = mysharedpref.getString("ServerUrl", "");
		
		this.SetUrl();
		
		boolean haveConnectedWifi = isWifiConnected(this);
		
		new sendData().execute();
	}
	/**
	 * Reports only the Wi-Fi network's state, not whether any other network is up.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifiNetworkInfo.isConnected();
	}
	public void resultAlert(String HasilProses) {
		// The "-1" marker, with surrounding whitespace ignored, shows the generic R.string.alert
		// text instead of itself; any other text is shown as it is.
		if (HasilProses.trim().equalsIgnoreCase("-1")) {
			new AlertDialog.Builder(CallWaiter.this)
					.setTitle("")
					.setMessage(getResources().getString(R.string.alert))
					.setPositiveButton(
							getResources().getString(R.string.buttonok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									CallWaiter.this.finish();
								}
							}).show();
		} else {
			new AlertDialog.Builder(CallWaiter.this).setTitle("")
					.setMessage(HasilProses)
					.setPositiveButton(getResources().getString(R.string.buttonok), new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							CallWaiter.this.finish();
						}
					}).show();
		}
	}
	public class sendData extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The indeterminate dialog appears on the UI thread before doInBackground starts and
			// is dismissed in onPostExecute.
			dialog = ProgressDialog.show(CallWaiter.this, "",
					getString(R.string.sending_alert), true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences mysharedpref1 = getSharedPreferences("restaurant",
				Context.MODE_PRIVATE);

			String RoomName = mysharedpref1.getString("RoomName", "");
			int RoomID = mysharedpref1.getInt("RoomId", 0);
			// RoomId defaults to 0 when never saved and is sent as its decimal string, e.g. 12
			// becomes "12".
			Result = getRequest(RoomID + "");

			if (IOConnection == 0) {
				dialog.dismiss();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			// With IOConnection at 0 the generic alert is shown; otherwise the text that
			// getRequest left in Result is shown.
			if (IOConnection == 0) {
				resultAlert("-1");
			} else {
				resultAlert(Result);
			}
		}
	}
	private static String removeUTF8BOM(String s) {
        if (s.startsWith(UTF8_BOM)) {
            s = s.substring(1);
        }
        return s;
    }

	public String getRequest(String roomid) {
		String result = "";
		// The endpoint is probed first, and the POST is made only if that probe got HTTP 200;
		// otherwise the cannotconnected string is returned without posting.
		if (isConnected(Utils.callwaiterAPI)) {
			HttpClient client = new DefaultHttpClient();
			// Both connecting and waiting for data are capped at 5000 ms; a timeout lands in the
			// IOException branch.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			HttpPost request = new HttpPost(Utils.callwaiterAPI);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);

				// roomid
				nameValuePairs.add(new BasicNameValuePair("id", roomid));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				HttpResponse response = client.execute(request);

				result = request(response);
				// The body is fully read before the client's connections are shut down.
				client.getConnectionManager().shutdown();
				result = removeUTF8BOM(result);
				// A request answered with HTTP 200 shows the fixed R.string.waiteralert text, whatever
				// the body; any other status shows the server's reply.
				if (response.getStatusLine().getStatusCode() == 200)
					result =  getResources().getString(R.string.waiteralert);
			} catch (IOException e) {
				// Network failures, timeouts included, get a fixed message rather than the
				// exception text.
				IOConnection = 1;
				result = "Can not connect";
			} catch (Exception e) {
				IOConnection = 1;
				result = "Unable to connect.";
			}
		} else {
			IOConnection = 1;
			result = getResources().getString(R.string.cannotconnected);
		}
		return result;
	}
	/**
	 * Returns true only when an active network exists and a request to strUrl answers 200 within
	 * the 2000 ms connect limit. An empty ServerUrl leaves strUrl as the relative
	 * "api/callwaiter.php", which URL rejects with MalformedURLException, an IOException, so it is
	 * logged and false results.
	 */
	public boolean isConnected(String strUrl) {
		boolean isConnected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				URL url = new URL(strUrl);
				HttpURLConnection urlc = (HttpURLConnection) url
						.openConnection();
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(2000);
				urlc.connect();
				if (urlc.getResponseCode() == 200) { // Successful response
					isConnected = true;
				}
				urlc.disconnect();
			}
		} catch (IOException e) {
			Log.e("get", e.getMessage());
		} catch (Exception e) {
		}
		return isConnected;
	}
	/**
	 * Joins the body's lines with a newline after each, so a one-line "OK" comes back as "OK\n";
	 * any read failure, including a missing entity, yields "Error".
	 */
	public static String request(HttpResponse response) {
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
		} catch (Exception ex) {
			result = "Error";
		}
		return result;
	}
	/**
	 * Overwrites the static Utils endpoint fields by plain concatenation with no separator added,
	 * so BASE_URL needs its trailing slash: a base of "srv/" gives "srv/api/callwaiter.php". It
	 * must run after BASE_URL is set and before any request uses these fields.
	 */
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

		Utils.ClientPasswordAPI = Utils.BASE_URL
				+ "api/get-clientpassword.php";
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
}
