/*
 * Base for activities that share the Universal Image Loader singleton; returning true shows an
 * options menu without adding any items.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.view.Menu;

public abstract class BaseActivity extends Activity {
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	
	public BaseActivity() {
		super();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
