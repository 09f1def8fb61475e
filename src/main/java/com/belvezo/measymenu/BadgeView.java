/*
 * A plain TextView subclass with only the inflation constructor, so it can be declared in layout
 * XML.
 */
package com.belvezo.measymenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small count label: SearchMenu's cart count in its title bar.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
