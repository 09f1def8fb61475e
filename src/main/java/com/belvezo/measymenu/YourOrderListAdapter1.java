/*
 * Reuses the parent's row code for YourOrder's _Ordering lists, so the local order rows look like
 * the server rows.
 */
package com.belvezo.measymenu;

import android.app.Activity;

/**
 * Rows of YourOrder's local order (the _Ordering columns read from DBHelper).
 */
public class YourOrderListAdapter1 extends YourOrderListAdapter {

	public YourOrderListAdapter1(Activity act) {
		super(act, YourOrder.Menu_name_Ordering, YourOrder.Quantity_Ordering,
				YourOrder.format_Price_Ordering,
				YourOrder.Sub_total_price_Ordering,
				YourOrder.StatusList_Ordering);
	}
}
