/*
 * Fills the id field with the device's ANDROID_ID. A button press sends that id with the typed key
 * to the licence check. An empty key is refused at once with a toast and no request. Otherwise an
 * AsyncTask posts the form and parses the JSON reply in doInBackground, and onPostExecute, back on
 * the main thread, saves the key and shows the result toast. DeviceId and Key are activity fields
 * that the task reads.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.json.JSONObject;

/**
 * Licence screen: shows the device id and asks the licence server whether a key is valid for
 * it. Only a key the licence server accepts is stored as "licensekey".
 */
public class register extends Activity {

	TextView txtYourDeviceId;
	EditText edtDeviceId, edtKey;
	Button btn_registed;
	String DeviceId, Key;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		txtYourDeviceId = (TextView) findViewById(R.id.txtYourDeviceId);
		edtDeviceId = (EditText) findViewById(R.id.edtDeviceId);
		edtKey = (EditText) findViewById(R.id.edtKey);
		btn_registed = (Button) findViewById(R.id.btn_registed);

		DeviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		edtDeviceId.setText(DeviceId);

		btn_registed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whitespace is trimmed first, so a key made only of spaces counts as empty and is
				// refused.
				Key = edtKey.getText().toString().trim();
				if (Key.equals("")) {
					Toast.makeText(register.this, R.string.licenseinvalid,
							Toast.LENGTH_LONG).show();
				} else {
					// The task reads DeviceId and Key from the activity's fields, which are
					// already set at this point.
					new checkLicense().execute();
				}
			}
		});
	}

	public class checkLicense extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The stored ServerUrl is joined to the path with no separator added, so it must end
			// with "/".
			String serverUrl = getSharedPreferences("restaurant",
					Activity.MODE_PRIVATE).getString("ServerUrl", "");
			try {
				HttpClient client = new DefaultHttpClient();
				// Both the connect wait and the read wait are capped at 5 seconds, so a silent
				// server ends in an exception and a false result rather than a task that never
				// returns.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
				HttpPost request = new HttpPost(serverUrl + "api/check-license.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("deviceid", DeviceId));
				nameValuePairs.add(new BasicNameValuePair("key", Key));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = client.execute(request);
				// The reply body must be a JSON object with a boolean "valid"; any other body
				// throws here and reaches the catch below.
				return new JSONObject(Home.request(response)).getBoolean("valid");
			} catch (Exception e) {
				Log.e("get", "licence check: " + e);
				// Network and parsing failures both end as false, so the user sees the same
				// invalid-key toast as for a refused key.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean valid) {
			if (valid) {
				// Runs only for a valid key; a refused key writes nothing, so any key stored
				// earlier stays in place.
				getSharedPreferences("restaurant", Activity.MODE_PRIVATE).edit()
						.putString("licensekey", Key).commit();
			}
			Toast.makeText(register.this,
					valid ? R.string.registersuccess : R.string.licenseinvalid,
					Toast.LENGTH_LONG).show();
		}
	}
}
