package com.belvezo.measymenu;

import android.content.Context;
import android.widget.TextView;

/**
 * A small count label (SearchMenu's cart count).
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
	}
}
