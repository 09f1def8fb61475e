/*
 * Turns five parallel lists of order lines into list rows. Each row shows a name, an "x n"
 * quantity, a unit price text, a two-decimal line total with YourOrder's currency, and a status
 * text with a matching picture. The public constructor uses the lists held in YourOrder's static
 * fields. The package constructor takes any five lists, so a subclass can point the same row code
 * at other columns. The lists are held by reference, so they must stay the same length as
 * Menu_name, which alone sets the row count.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows of YourOrder's server columns. YourOrderListAdapter1 shows the local _Ordering columns the
 * same way.
 */
public class YourOrderListAdapter extends BaseAdapter {
	/**
	 * Indexed by the status slot computed in getView, so STATUS_TEXT and STATUS_IMAGE must keep
	 * their four entries in the same order.
	 */
	static final int[] STATUS_TEXT = { R.string.status_order,
			R.string.status_preparing, R.string.status_prepared,
			R.string.status_served };
	static final int[] STATUS_IMAGE = { R.drawable.order_status0,
			R.drawable.order_status3, R.drawable.order_status4,
			R.drawable.order_status5 };
	private Activity activity;
	/**
	 * These fields are the caller's own lists, not copies; getView indexes every list at the row
	 * position, so a list shorter than Menu_name throws IndexOutOfBoundsException.
	 */
	private ArrayList<String> Menu_name, format_Price;
	private ArrayList<Integer> Quantity, StatusList;
	private ArrayList<Double> Sub_total_price;
	/**
	 * Groups thousands and always prints two decimals but forces no digit before the point, so
	 * 1234.5 prints as "1,234.50" and 0 as ".00".
	 */
	DecimalFormat formatData = new DecimalFormat("###,###.00");

	public YourOrderListAdapter(Activity act) {
		this(act, YourOrder.Menu_name, YourOrder.Quantity, YourOrder.format_Price,
				YourOrder.Sub_total_price, YourOrder.StatusList);
	}

	YourOrderListAdapter(Activity act, ArrayList<String> name,
			ArrayList<Integer> quantity, ArrayList<String> price,
			ArrayList<Double> subTotal, ArrayList<Integer> status) {
		activity = act;
		Menu_name = name;
		Quantity = quantity;
		format_Price = price;
		Sub_total_price = subTotal;
		StatusList = status;
	}

	public int getCount() {
		return Menu_name.size();
	}

	public Object getItem(int position) {
		return Menu_name.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position, so each field set below belongs to this
		// position only.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.order_list_item, parent, false);
		((TextView) view.findViewById(R.id.txtMenuName)).setText(Menu_name
				.get(position));
		((TextView) view.findViewById(R.id.txtQuantity)).setText("x "
				+ Quantity.get(position));
		((TextView) view.findViewById(R.id.txtPrice)).setText(format_Price
				.get(position) + " " + YourOrder.Currency);
		((TextView) view.findViewById(R.id.txtTotal)).setText(formatData
				.format(Sub_total_price.get(position)) + " " + YourOrder.Currency);
		// Statuses 0, 3, 4 and 5: ordered, preparing, prepared, served.
		int status = StatusList.get(position);
		// Maps the raw status to an array slot: 3 gives 1, 4 gives 2, and 5 or more gives 3.
		// Anything below 3, including 1, 2 and negative values, falls to 0, the ordered state.
		int s = status >= 5 ? 3 : status >= 3 ? status - 2 : 0;
		((TextView) view.findViewById(R.id.txtDetail))
				.setText(STATUS_TEXT[s]);
		((ImageView) view.findViewById(R.id.imgStatus))
				.setImageResource(STATUS_IMAGE[s]);
		return view;
	}
}
