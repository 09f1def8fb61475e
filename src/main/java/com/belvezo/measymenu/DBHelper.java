/*
 * Keeps the local order in a single SQLite table keyed by menu id, so each menu item has at most
 * one line. Callers open the database, call a method and then close the helper, though every
 * method also opens the database itself through getReadableDatabase or getWritableDatabase. Rows
 * come back as lists in the order menu id, name, quantity, price, status, and callers index into
 * them by those positions.
 */
package com.belvezo.measymenu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The guest's local order: one row per menu item with its name, quantity, unit price and status.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "restaurant.db";
	private static final String TABLE = "tbl_order";
	private static final String[] COLUMNS = { "menu_id", "menu_name", "quantity", "price", "status" };

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (menu_id INTEGER PRIMARY KEY, menu_name TEXT, "
				+ "quantity INTEGER, price REAL, status INTEGER)");
	}

	/**
	 * Empty, so raising the version number passed to the constructor would leave the old table
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Makes the database file and its table if they are not there yet.
	 */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	/**
	 * Rows of menu id, name, quantity, unit price, status.
	 */
	public ArrayList<ArrayList<Object>> getAllData() {
		return query(null, null);
	}

	public ArrayList<Object> getDataByMenuId(int menuId) {
		ArrayList<ArrayList<Object>> rows = query("menu_id = ?", new String[] { String.valueOf(menuId) });
		// Returns null when the id has no line; isDataExist and addData rely on that null.
		return rows.isEmpty() ? null : rows.get(0);
	}

	public boolean isDataExist(int menuId) {
		return getDataByMenuId(menuId) != null;
	}

	public int getTotalQuantity() {
		// TOTAL gives 0.0 instead of NULL on an empty table, so an empty order reads as 0 rather
		// than failing.
		Cursor c = getReadableDatabase().rawQuery("SELECT TOTAL(quantity) FROM " + TABLE, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/**
	 * Adds a line; a menu already in the order gets the quantity added to its line.
	 */
	public void addData(int menuId, String name, int quantity, double price, int status) {
		ArrayList<Object> row = getDataByMenuId(menuId);
		if (row != null) {
			// The existing quantity is summed and the price replaced, while the name and status
			// passed in are ignored; with 2 already ordered, adding 3 stores 5.
			updateData(menuId, quantity + (Integer) row.get(2), price);
			return;
		}
		ContentValues values = new ContentValues();
		values.put("menu_id", menuId);
		values.put("menu_name", name);
		values.put("quantity", quantity);
		values.put("price", price);
		values.put("status", status);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void updateData(int menuId, int quantity, double price) {
		ContentValues values = new ContentValues();
		values.put("quantity", quantity);
		values.put("price", price);
		getWritableDatabase().update(TABLE, values, "menu_id = ?", new String[] { String.valueOf(menuId) });
	}

	public void deleteData(int menuId) {
		getWritableDatabase().delete(TABLE, "menu_id = ?", new String[] { String.valueOf(menuId) });
	}

	public void deleteAllData() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	private ArrayList<ArrayList<Object>> query(String where, String[] args) {
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		// Sorted by menu id, so getAllData lists lines in id order whatever the insertion order.
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, "menu_id");
		try {
			while (c.moveToNext()) {
				ArrayList<Object> row = new ArrayList<Object>();
				row.add(c.getInt(0));
				row.add(c.getString(1));
				row.add(c.getInt(2));
				row.add(c.getDouble(3));
				row.add(c.getInt(4));
				rows.add(row);
			}
		} finally {
			c.close();
		}
		return rows;
	}
}
