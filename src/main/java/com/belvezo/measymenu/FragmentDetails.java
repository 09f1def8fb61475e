/*
 * Builds a detail page from the shared menu list, taking the currency from the "restaurant"
 * preferences and the picture from external storage. The cart label shows DBHelper's total
 * quantity. It is refreshed after each addition and whenever the page becomes visible. Every
 * database use opens the helper and closes it right afterwards, so no connection stays open
 * between calls.
 */
package com.belvezo.measymenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvezo.models.Menu;

import java.io.File;

/**
 * One page of MyMenuDetailContainer: the item whose id is the "section_number" argument, looked up
 * in ItemList.list_menu, with a button that adds it to the local order.
 */
public class FragmentDetails extends Fragment {
	Menu menu;
	TextView txtCart;
	DBHelper dbhelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_detail, container, false);
		String menu_id = getArguments().getString("section_number");
		// The loop does not stop at a match, so with duplicate ids the last one wins.
		for (int i = 0; i < ItemList.list_menu.size(); i++) {
			if (ItemList.list_menu.get(i).id.equals(menu_id)) {
				menu = ItemList.list_menu.get(i);
			}
		}
		// When no Currency is stored, the price is shown with no currency text after it.
		String currency = getActivity().getSharedPreferences("restaurant",
				Context.MODE_PRIVATE).getString("Currency", "");
		((TextView) view.findViewById(R.id.txtMenuName)).setText(menu.name);
		((TextView) view.findViewById(R.id.txtPrice)).setText(menu.price + " "
				+ currency);
		((TextView) view.findViewById(R.id.txtDescription)).setText(menu.des);
		// The synced picture lives under "restaurant" instead of the server's upload folder.
		File imgFile = new File(menu.getpath().replace("upload/images",
				"restaurant"));
		// Without the file, the preview keeps whatever the layout gives it.
		if (imgFile.exists()) {
			((ImageView) view.findViewById(R.id.imgPreview))
					.setImageBitmap(BitmapFactory.decodeFile(imgFile
							.getAbsolutePath()));
		}
		txtCart = (TextView) view.findViewById(R.id.txtCart);
		dbhelper = new DBHelper(getActivity().getApplicationContext());
		showCart();
		((Button) view.findViewById(R.id.btnQuantity))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						inputDialog();
					}
				});
		return view;
	}

	/** The pager keeps the next pages ready, so the count is read again when a page comes into view. */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && txtCart != null) {
			showCart();
		}
	}

	/**
	 * A failure to open is ignored, because getTotalQuantity opens the database again by itself.
	 */
	void showCart() {
		try {
			dbhelper.openDataBase();
		} catch (Exception e) {
		}
		txtCart.setText(dbhelper.getTotalQuantity() + "");
		dbhelper.close();
	}

	/**
	 * Asks for a quantity; DBHelper.addData sums it into a line already in the order.
	 */
	void inputDialog() {
		final EditText edtQuantity = new EditText(getActivity());
		edtQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.order)
				.setMessage(R.string.number_order).setView(edtQuantity)
				.setPositiveButton(R.string.button_add,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String temp = edtQuantity.getText().toString();
								// Empty input or a quantity of zero closes the dialog without
								// touching the order.
								if (temp.equals("") || Integer.parseInt(temp) == 0) {
									return;
								}
								int quantity = Integer.parseInt(temp);
								// The menu's id and price strings become the int key and unit
								// price stored; status is stored as 0.
								int id = Integer.parseInt(menu.id);
								double price = Double.parseDouble(menu.price);
								try {
									dbhelper.openDataBase();
								} catch (Exception e) {
								}
								dbhelper.addData(id, menu.name, quantity, price, 0);
								dbhelper.close();
								// Runs after close, relying on showCart to reopen the helper.
								showCart();
							}
						}).setNegativeButton(R.string.button_cancel, null).show();
	}
}
