/*
 * Starts one new thread per call with no caching, so showing the same url twice downloads it
 * twice.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a picture off the UI thread, decodes it and sets it on the view on the UI thread.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity,
			final ImageView view) {
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.e("get", "image " + url + ": " + e);
				}
				// On a failed download or undecodable data the view gets a null bitmap, which
				// clears any earlier picture; the final copy lets the inner Runnable capture the
				// result.
				final Bitmap picture = bitmap;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						view.setImageBitmap(picture);
					}
				});
			}
		}).start();
	}
}
