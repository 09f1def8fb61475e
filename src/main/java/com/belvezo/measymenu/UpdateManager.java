/*
 * Does its work in two AsyncTasks that report to the UpdateCallback on the UI thread. checkUpdate
 * must finish before downloadPackage, because the check sets ApkUrl. The download must finish
 * before update, because it sets ApkFile. A failed check reports no update, and a failed download
 * reports its exception text.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Asks the restaurant server's update/version.json whether a newer versionCode than the installed
 * one is offered, downloads that apk to external storage and hands it to the package installer.
 */
public class UpdateManager {

	public interface UpdateCallback {
		void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);

		void downloadProgressChanged(int progress);

		void downloadCompleted(Boolean success, CharSequence errorMsg);

		void downloadCanceled();
	}

	Context context;
	UpdateCallback callback;
	/**
	 * UpdateInfo starts as "", so a failed check still passes non-null text to the callback;
	 * ApkUrl stays null until a check reaches the apk field.
	 */
	String ApkUrl, UpdateInfo = "";
	File ApkFile;

	public UpdateManager(Context context, UpdateCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void checkUpdate() {
		new checkVersion().execute();
	}

	public void downloadPackage() {
		new downloadApk().execute();
	}

	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(ApkFile),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public class checkVersion extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Home calls this before it sets Utils.BASE_URL, so the stored address is read here.
			String serverUrl = context.getSharedPreferences("restaurant",
					Activity.MODE_PRIVATE).getString("ServerUrl", "");
			try {
				HttpClient client = new DefaultHttpClient();
				// The check gives up after 5 seconds to connect or to read.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
				JSONObject json = new JSONObject(Home.request(client
						.execute(new HttpGet(serverUrl + "update/version.json"))));
				int installed = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
				// updateInfo is optional, but a missing apk or versionCode throws, and the check
				// then reports no update.
				UpdateInfo = json.optString("updateInfo");
				// The apk value is appended to the stored server address, so it must be a path
				// relative to that address.
				ApkUrl = serverUrl + json.getString("apk");
				return json.getInt("versionCode") > installed;
			} catch (Exception e) {
				Log.e("get", "update check: " + e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean hasUpdate) {
			callback.checkUpdateCompleted(hasUpdate, UpdateInfo);
		}
	}

	public class downloadApk extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The file is named after the url's last path segment and written directly under the
			// external storage root, replacing any file of that name.
			ApkFile = new File(Environment.getExternalStorageDirectory(),
					Uri.parse(ApkUrl).getLastPathSegment());
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(ApkUrl)
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(15000);
				int length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(ApkFile);
				byte[] buffer = new byte[8192];
				int done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// Progress is published only when the server sends a length; the long product
					// avoids int overflow, so 30,000,000 of 40,000,000 bytes gives 75.
					if (length > 0) {
						publishProgress((int) (done * 100L / length));
					}
				}
				out.close();
				in.close();
				// null signals success to onPostExecute, while any exception text signals failure.
				return null;
			} catch (Exception e) {
				Log.e("get", "update download: " + e);
				return e.toString();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			callback.downloadProgressChanged(progress[0]);
		}

		@Override
		protected void onPostExecute(String error) {
			callback.downloadCompleted(error == null, error);
		}
	}
}
