/*
 * Fetches sync data from the server over HTTP GET: get_from_url reads a plain-text list of file
 * names, and downloadFile streams one file to external storage through SaveXML2SDcard. Both use
 * the private get helper and treat any status but 200 as a failure. Both log instead of throwing,
 * so a caller learns of a failed list only from the false return, and of a failed download not at
 * all.
 */
package com.belvezo.measymenu;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Server access for the sync: the lists of files and the files themselves.
 */
public class AppSAO {

	/**
	 * Each call builds a new client with 15-second connect and read timeouts, so a stalled connect
	 * or silent read fails instead of blocking the sync indefinitely.
	 */
	private static HttpResponse get(String url) throws java.io.IOException {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
		return client.execute(new HttpGet(url));
	}

	/**
	 * Adds each file name the server lists at url, one a line; false when the list can't be read.
	 */
	public static boolean get_from_url(String url, ArrayList<String> list) {
		try {
			HttpResponse response = get(url);
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e("get", "list " + url + ": " + response.getStatusLine());
				return false;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// Names are trimmed and blank or whitespace-only lines are skipped, so "a.xml \n\n
				// b.xml" adds two entries; duplicates are kept, and entries are appended after
				// whatever list already holds.
				if (line.trim().length() > 0) {
					list.add(line.trim());
				}
			}
			in.close();
			return true;
		} catch (Exception ex) {
			Log.e("get", "list " + url + ": " + ex);
			return false;
		}
	}

	/**
	 * Saves the file at url as <external storage>/restaurant/<name>.
	 */
	public static void downloadFile(String url, String name) {
		try {
			HttpResponse response = get(url);
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e("get", "download " + url + ": " + response.getStatusLine());
				return;
			}
			SaveXML2SDcard.write2SDFromInput(Environment.getExternalStorageDirectory() + "/restaurant/",
					name, response.getEntity().getContent());
		} catch (Exception ex) {
			Log.e("get", "download " + url + ": " + ex);
		}
	}
}
