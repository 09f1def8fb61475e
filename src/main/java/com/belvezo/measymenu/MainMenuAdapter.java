/*
 * An ArrayAdapter that shows each string in a main_menu_item row, whose root must therefore be a
 * TextView.
 */
package com.belvezo.measymenu;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One main_menu_item row per entry.
 */
public class MainMenuAdapter extends ArrayAdapter<String> {

	public MainMenuAdapter(Context context, String[] items) {
		super(context, R.layout.main_menu_item, items);
	}
}
