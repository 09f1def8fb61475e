/*
 * Shows a table's orders in two tabs: one lists orders already held by a server, fetched over
 * HTTP, and the other lists items kept in a local database through DBHelper. Each tab keeps its
 * rows in a set of static parallel lists, where index i in every list describes one row, plus a
 * running total that has the tax percentage added. onCreate builds the tabs according to Wi-Fi
 * state and starts getTaxCurrency, whose completion starts the local load and, unless a network
 * error was recorded, the server load. Quantity changes and deletions go through dialogs that
 * start AsyncTasks; each task does its network or database work off the UI thread, then clears the
 * lists and reloads them so the totals are rebuilt from scratch.
 */
package com.belvezo.measymenu;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TabActivity so that getTabHost() supplies the host that onCreate fills with one or two
 * tabs, depending on Wi-Fi.
 */
public class YourOrder extends TabActivity {

	ListView listOrder, listOrdering;
	TabHost tabhost;
	NumberPicker myNumber,myNumber1;
	/**
	 * FLAG carries the dialog mode from showClearDialog or showClearOrderingDialog to their Yes
	 * listener, which reads the field when clicked rather than the argument.
	 */
	int ID, FLAG;
	int status;
	/**
	 * Each total is the sum of price times quantity over its tab's rows, with the tax percentage
	 * added afterwards; callers reset it to zero before a reload, because the loaders only add to
	 * it.
	 */
	double Total_price, Total_price_Ordering;
	YourOrderListAdapter mola;
	YourOrderListAdapter1 mola1;
	RelativeLayout lytOrder, rlparent, lytTotalOrdering;
	TextView txtTotalLabel, txtTotalLabelOrdering, txtTotal, txtTotalOrdering,
			txtAlert;
	Button btnClear, btnClearOrdering;
	ProgressBar prgLoading;
	String TaxCurrencyAPI;
	String orderListAPI;
	ImageButton imgNavBack, btnHome, btnRefresh;
	DBHelper dbhelper;
	ArrayList<ArrayList<Object>> data;
	/**
	 * Static parallel lists for the ordered (server) tab: the same index in each list is one row,
	 * so every add and clear must touch all seven together, as clearData does, or rows pair up
	 * with the wrong names and prices.
	 */
	static ArrayList<Integer> Menu_ID = new ArrayList<Integer>();
	static ArrayList<String> Menu_name = new ArrayList<String>();
	static ArrayList<Integer> Quantity = new ArrayList<Integer>();
	static ArrayList<Integer> StatusList = new ArrayList<Integer>();
	static ArrayList<Double> Sub_total_price = new ArrayList<Double>();
	static ArrayList<String> format_Price = new ArrayList<String>();
	static ArrayList<Integer> orderListID = new ArrayList<Integer>();
	/**
	 * Same shape for the ordering (local) tab, filled by getDataFromDatabase and emptied by
	 * clearLocalData.
	 */
	static ArrayList<Integer> Menu_ID_Ordering = new ArrayList<Integer>();
	static ArrayList<String> Menu_name_Ordering = new ArrayList<String>();
	static ArrayList<Integer> Quantity_Ordering = new ArrayList<Integer>();
	static ArrayList<Integer> StatusList_Ordering = new ArrayList<Integer>();
	static ArrayList<Double> Sub_total_price_Ordering = new ArrayList<Double>();
	static ArrayList<String> format_Price_Ordering = new ArrayList<String>();
	static ArrayList<Integer> orderListID_Ordering = new ArrayList<Integer>();

	/**
	 * Comma-separated order-list ids that deleteOrderList sends; it must be set before that task
	 * is started.
	 */
	String ids = "";
	/**
	 * Tax is a percentage, so 10 means 10%; Currency is the suffix shown after each total.
	 */
	static double Tax;
	static String Currency;
	/**
	 * Server orders used by parseJSONOrderList to spot an order id it already has, and by the
	 * status buttons to rebuild the ordered list by status.
	 */
	private ArrayList<Order> orders = new ArrayList<Order>();
	final int CLEAR_ALL_ORDER = 0, CLEAR_ONE_ORDER = 1;
	/**
	 * tab_index comes from the "tab" intent extra, default 1.
	 */
	private int orderStatus = 0, tab_index;
	/**
	 * reservation_id holds the value from the last entry of the latest order list and is sent by
	 * deleteOrder and UpdateTotalPrice; IOConnect becomes 1 when a network call throws
	 * IOException, and getTaxCurrency then skips the server load.
	 */
	int reservation_id = 0, IOConnect = 0;
	String from = "";
	/**
	 * Picker value carried from the picker's change listener to the Update button of the quantity
	 * dialogs.
	 */
	private int updateQuantity = 0;
	ImageView orderStatus0, orderStatus3, orderStatus4, orderStatus5;
	/**
	 * Byte-order mark that removeUTF8BOM strips from the front of a server reply.
	 */
	public static final String UTF8_BOM = "\uFEFF";
	LinearLayout lyStatus;
	
	/**
	 * Builds the screen, wires every button and list, and starts the tax load that in turn starts
	 * both list loads.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the shared activity list; onDestroy and the back arrow remove
		// it again.
		Home.activityList.add(YourOrder.this);
		setContentView(R.layout.my_order);		
		// The "restaurant" preferences supply RoomId, which becomes table_id in the order-list
		// URL, and the license key.
		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				Context.MODE_PRIVATE);
		int id = mysharedpref.getInt("RoomId", 0);
		lyStatus = (LinearLayout) findViewById(R.id.lyStatus);
		String key = mysharedpref.getString("licensekey", "");
		// An empty license key shows a demo notice whose OK button just dismisses it.
		if (mysharedpref.getString("licensekey", "").equalsIgnoreCase("")) {
			TextView txt = new TextView(this);
	        txt.setText(getResources().getString(R.string.demoversion));
			AlertDialog mAlertDialog = new AlertDialog.Builder(YourOrder.this)
					.setTitle("")
					.setView(txt)
					.setPositiveButton(R.string.buttonok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			mAlertDialog.show();
		}
		// Wi-Fi state decides whether the server tab and the status filter bar exist at all.
		boolean wifiConnected = isWifiConnected(YourOrder.this);
		Intent iGet = getIntent();
		// updateDataTaskLocal calls from.equals, so a caller must pass a "from" extra before that
		// task finishes.
		from = iGet.getStringExtra("from");
		tab_index = iGet.getIntExtra("tab", 1);

		// For RoomId 7 the query becomes "?accesskey=" plus Utils.AccessKey plus "&table_id=7"; a
		// missing RoomId gives table_id=0.
		orderListAPI = Utils.orderListAPI + "?accesskey=" + Utils.AccessKey
				+ "&table_id=" + id;

		imgNavBack = (ImageButton) findViewById(R.id.imgNavBack);
		prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
		listOrder = (ListView) findViewById(R.id.listOrder);
		txtTotalLabel = (TextView) findViewById(R.id.txtTotalLabel);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		txtAlert = (TextView) findViewById(R.id.txtAlert);
		btnClear = (Button) findViewById(R.id.btnClear);
		lytOrder = (RelativeLayout) findViewById(R.id.lytOrder);
		rlparent = (RelativeLayout) findViewById(R.id.rlparent);
		btnReservation = (Button) findViewById(R.id.btnReservation);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnRefresh = (ImageButton) findViewById(R.id.imgRefresh);
		lytTotalOrdering = (RelativeLayout) findViewById(R.id.lytTotalOrdering);
		txtTotalLabelOrdering = (TextView) findViewById(R.id.txtTotalLabelOrdering);
		txtTotalOrdering = (TextView) findViewById(R.id.txtTotalOrdering);
		listOrdering = (ListView) findViewById(R.id.listOrdering);
		btnClearOrdering = (Button) findViewById(R.id.btnClearOrdering);
		tabhost = getTabHost();
		orderStatus0 = (ImageView) findViewById(R.id.orderStatus0);
		orderStatus3 = (ImageView) findViewById(R.id.orderStatus3);
		orderStatus4 = (ImageView) findViewById(R.id.orderStatus4);
		orderStatus5 = (ImageView) findViewById(R.id.orderStatus5);
		
		// Each status button clears the ordered lists and refills them from orders with only the
		// rows of one status, here 0, then tells the adapter to redraw.
		orderStatus0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (orders.size() >= 0) {
					clearData();
					for (int i = 0; i < orders.size(); i++) {
						if (orders.get(i).getStatus() ==0){
							Menu_ID.add(orders.get(i).getId());
							Menu_name.add(orders.get(i).getName());
							Quantity.add(orders.get(i).getQuantity());
							StatusList.add(orders.get(i).getStatus());
							// Subtotal is unit price times quantity, e.g. 2.5 × 4 = 10.0, while
							// format_Price keeps the raw unit price as text, e.g. "2.5".
							Sub_total_price.add((orders.get(i).getPrice() * orders
									.get(i).getQuantity()));
							format_Price.add(orders.get(i).getPrice()
									+ "");
							Total_price = Total_price
									+ (orders.get(i).getPrice() * orders.get(i)
											.getQuantity());
							orderListID.add(orders.get(i).getId());
						}
					}
					mola.notifyDataSetChanged();
				}
			}
		});
		
		// Same filter for status 3.
		orderStatus3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (orders.size() >= 0) {
					clearData();
					for (int i = 0; i < orders.size(); i++) {
						if (orders.get(i).getStatus() ==3){
							Menu_ID.add(orders.get(i).getId());
							Menu_name.add(orders.get(i).getName());
							Quantity.add(orders.get(i).getQuantity());
							StatusList.add(orders.get(i).getStatus());
							Sub_total_price.add((orders.get(i).getPrice() * orders
									.get(i).getQuantity()));
							format_Price.add(orders.get(i).getPrice()
									+ "");
							Total_price = Total_price
									+ (orders.get(i).getPrice() * orders.get(i)
											.getQuantity());
							orderListID.add(orders.get(i).getId());
						}
					}
					mola.notifyDataSetChanged();
				}
			}
		});
		
		// Same filter for status 4.
		orderStatus4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (orders.size() >= 0) {
					clearData();
					for (int i = 0; i < orders.size(); i++) {
						if (orders.get(i).getStatus() ==4){
							Menu_ID.add(orders.get(i).getId());
							Menu_name.add(orders.get(i).getName());
							Quantity.add(orders.get(i).getQuantity());
							StatusList.add(orders.get(i).getStatus());
							Sub_total_price.add((orders.get(i).getPrice() * orders
									.get(i).getQuantity()));
							format_Price.add(orders.get(i).getPrice()
									+ "");
							Total_price = Total_price
									+ (orders.get(i).getPrice() * orders.get(i)
											.getQuantity());
							orderListID.add(orders.get(i).getId());
						}
					}
					mola.notifyDataSetChanged();
				}
			}
		});
		
		// Same filter for status 5.
		orderStatus5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (orders.size() >= 0) {
					clearData();
					for (int i = 0; i < orders.size(); i++) {
						if (orders.get(i).getStatus() ==5){
							Menu_ID.add(orders.get(i).getId());
							Menu_name.add(orders.get(i).getName());
							Quantity.add(orders.get(i).getQuantity());
							StatusList.add(orders.get(i).getStatus());
							Sub_total_price.add((orders.get(i).getPrice() * orders
									.get(i).getQuantity()));
							format_Price.add(orders.get(i).getPrice()
									+ "");
							Total_price = Total_price
									+ (orders.get(i).getPrice() * orders.get(i)
											.getQuantity());
							orderListID.add(orders.get(i).getId());
						}
					}
					mola.notifyDataSetChanged();
				}
			}
		});
		
		// With Wi-Fi, Tab_1 (ordered, server) is index 0 and Tab_2 (ordering, local) is index 1,
		// so the default tab_index of 1 opens the local tab.
		if (wifiConnected) {
			lyStatus.setVisibility(View.VISIBLE);
			tabhost.addTab(tabhost
					.newTabSpec("Tab_1")
					.setContent(R.id.tab1)
					.setIndicator(getResources().getString(R.string.ordered),
							getResources().getDrawable(R.drawable.ordered)));
			tabhost.addTab(tabhost
					.newTabSpec("Tab_2")
					.setContent(R.id.tab2)
					.setIndicator(getResources().getString(R.string.ordering),
							getResources().getDrawable(R.drawable.ordering)));
			tabhost.getChildAt(0).setVisibility(View.VISIBLE);
			tabhost.setCurrentTab(tab_index);
			// Switching to Tab_1 resets the server total and orders and refetches; switching to
			// the other tab reloads from the database.
			tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					clearData();

					if (tabId == "Tab_1") {
						Total_price = 0;
						orders.clear();
						new updateDataTask().execute();
					} else {
						Total_price_Ordering = 0;
						new updateDataTaskLocal().execute();
					}
				}
			});
		} else {
			// Without Wi-Fi only the local tab is added, so it sits at index 0, and the status bar
			// and reservation button are hidden.
			lyStatus.setVisibility(View.GONE);
			btnReservation.setVisibility(View.GONE);
			tabhost.addTab(tabhost
					.newTabSpec("Tab_2")
					.setContent(R.id.tab2)
					.setIndicator(getResources().getString(R.string.ordering),
							getResources().getDrawable(R.drawable.ordering)));
			tabhost.setCurrentTab(tab_index);
			tabhost.getChildAt(0).setVisibility(View.VISIBLE);
			// Any tab change here reloads just the local rows.
			tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					clearData();
					new updateDataTaskLocal().execute();
				}
			});
		}

		TaxCurrencyAPI = Utils.TaxCurrencyAPI + "?accesskey="
				+ Utils.AccessKey;
		// Adapters exist before any task runs, because the load tasks attach or notify them in
		// onPostExecute.
		mola = new YourOrderListAdapter(YourOrder.this);
		mola1 = new YourOrderListAdapter1(YourOrder.this);
		dbhelper = new DBHelper(this);
		// A failure to open the database is swallowed so the screen still opens.
		try {
			dbhelper.openDataBase();
		} catch (SQLException mSQLException) {

		}

		// Starts the load chain: tax and currency come first so both list totals include the tax.
		new getTaxCurrency().execute();

		// Position -1 means no single row; the dialog clears every deletable server order.
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showClearDialog(CLEAR_ALL_ORDER, -1);
			}
		});

		btnClearOrdering.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showClearOrderingDialog(CLEAR_ALL_ORDER, -1);
			}
		});

		btnReservation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent iReservation = new Intent(YourOrder.this,
						Reservation.class);
				startActivity(iReservation);
				overridePendingTransition(R.anim.animation_enter,
						R.anim.animation_leave);
			}
		});
		// Tapping a row opens the quantity dialog for that row.
		listOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				DeleteOrdered(position);
			}
		});

		listOrdering.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				DeleteOrdering(position);
			}
		});

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent myTriggerActivityIntent = new Intent(YourOrder.this,
						Home.class);
				startActivity(myTriggerActivityIntent);
				overridePendingTransition(
						R.anim.animation_lefttoright_enter,
						R.anim.animation_lefttoright_leave);
			}
		});

		// The back arrow unregisters the screen and closes the database before finishing.
		imgNavBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Home.activityList.remove(YourOrder.this);
				dbhelper.close();
				YourOrder.this.finish();
				overridePendingTransition(
						R.anim.animation_lefttoright_enter,
						R.anim.animation_lefttoright_leave);
			}
		});

		// Refresh clears the server lists and both totals, then reloads the current tab; the
		// server tab is fetched only while Wi-Fi is connected.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				clearData();

				Total_price = 0;
				orders.clear();
				Total_price_Ordering = 0;
				if ("Tab_1".equals(tabhost.getCurrentTabTag())) {
					boolean wifiConnected = isWifiConnected(YourOrder.this);
					if (wifiConnected)
						new updateDataTask().execute();
				} else
					new updateDataTaskLocal().execute();
			}
		});
	}

	/**
	 * Inflates the menu from R.layout.your_order and returns true so it is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.layout.your_order, menu);
		return true;
	}

	/**
	 * Assigned in onCreate and hidden there when Wi-Fi is off.
	 */
	Button btnReservation;

	/**
	 * Opens a quantity dialog for one local row: Update writes the picked quantity and unit price
	 * to the database, Delete removes the row, and both reload the local tab.
	 */
	void DeleteOrdering(final int position) {
		NumberPicker np = new NumberPicker(this);

		np.setVisibility(View.VISIBLE);
		// The picker offers 1 to 99 and starts at the row's current quantity.
		np.setMinValue(1);
		np.setMaxValue(99);
		np.setFocusable(false);
		np.setFocusableInTouchMode(false);
		final int quantity = Quantity_Ordering.get(position);
		np.setValue(quantity);
		np.clearFocus();
		// Seeding updateQuantity means pressing Update without scrolling keeps the same count.
		updateQuantity = quantity;
		 // Blocking descendant focus keeps the picker's text field from taking focus and raising
		 // the keyboard.
		 np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		 
		 // One-shot timer: after 1000 ms, if an input method is active it hides the keyboard from
		 // the focused window, then cancels itself; it runs on the timer's thread, not the UI
		 // thread.
		 final Timer timer = new Timer();
	        timer.schedule(new TimerTask() {                                    
	            @Override
	            public void run() {
	                InputMethodManager imm = (InputMethodManager)getSystemService(
	                    Context.INPUT_METHOD_SERVICE);
	                boolean isOpen = imm.isActive();
	                if (isOpen) {
	                    InputMethodManager inputMethodManager = (InputMethodManager) YourOrder.this.getSystemService(
	                    Context.INPUT_METHOD_SERVICE);
	                    inputMethodManager.hideSoftInputFromWindow(YourOrder.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                    inputMethodManager.showSoftInput(btnClear, InputMethodManager.SHOW_FORCED);
	                }
	                timer.cancel();
	            }
	        }, 1000);

		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				updateQuantity = newVal;
			}
		});
		AlertDialog mAlertDialog = new AlertDialog.Builder(YourOrder.this)
				.setTitle(Menu_name_Ordering.get(position)).setView(np)
				.setPositiveButton(R.string.quantity_update, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.e("get", "price:"+String.valueOf(Sub_total_price_Ordering.get(position)));
						Log.e("get", "total:"+String.valueOf((Sub_total_price_Ordering.get(position)/quantity) * updateQuantity));
						// Unit price is recovered as subtotal divided by the old quantity, e.g.
						// 12.0 / 3 = 4.0; the database gets the new quantity and that unit price,
						// and the reload multiplies them back.
						dbhelper.updateData(Menu_ID_Ordering.get(position), updateQuantity, (Sub_total_price_Ordering.get(position)/quantity));
						Log.e("get", "update");
						new updateDataTaskLocal().execute();
					}
				})
				.setNegativeButton(R.string.quantity_delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The local row is removed by its menu id, the same key that updateData
						// uses.
						dbhelper.deleteData(Menu_ID_Ordering.get(position));
						Log.e("get", "delete");
						new updateDataTaskLocal().execute();
					}
				}).create();
		mAlertDialog.show();
	}

	/**
	 * Opens the same picker for a server row: Update sends the new quantity for its order-list id,
	 * and Delete works only when the row's status is 0.
	 */
	void DeleteOrdered(final int position) {
		
		NumberPicker np = new NumberPicker(this);
		np.setVisibility(View.VISIBLE);
		np.setMinValue(1);
		np.setMaxValue(99);
		final int quantity = Quantity.get(position);
		updateQuantity = quantity;
		np.setValue(quantity);
		np.setFocusable(false);
		np.setFocusableInTouchMode(false);
		np.clearFocus();
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				updateQuantity = newVal;
			}
		});
		AlertDialog mAlertDialog = new AlertDialog.Builder(YourOrder.this)
				.setTitle(Menu_name.get(position)).setView(np)
				.setPositiveButton(R.string.quantity_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("get", "id:"+String.valueOf(orderListID.get(position))+", quantity:"+updateQuantity);
						new updateOrderQuantity(updateQuantity, orderListID.get(position)).execute();
						Log.e("get", "update");
					}
				})
				.setNegativeButton(R.string.quantity_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ID = Menu_ID.get(position);
						status = StatusList.get(position);
						// Any status above 0 blocks the delete and shows the "cannot delete"
						// message instead.
						if (status > 0) {
							new AlertDialog.Builder(YourOrder.this)
									.setTitle("")
									.setMessage(
											getResources()
													.getString(
															R.string.cannotdeletethisorder))
									.setPositiveButton(
											getResources().getString(
													R.string.buttonok), null)
									.show();

						} else {
							// ids holds just this row's id; the lists are emptied before
							// deleteOrderList runs, and its completion refetches them.
							ids = String.valueOf(orderListID.get(position));
							listOrder.invalidateViews();
							
							clearData();
							orders.clear();
							new deleteOrderList().execute();
						}
						Log.e("get", "delete");
					}
				}).create();
		mAlertDialog.show();
		// Hides an open keyboard right after the dialog appears, as the local dialog does after
		// its timer delay.
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            InputMethodManager inputMethodManager = (InputMethodManager) YourOrder.this.getSystemService(
            		Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(YourOrder.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            inputMethodManager.showSoftInput(btnClear, InputMethodManager.SHOW_FORCED);
        }
	}


	/**
	 * Confirms clearing server orders; the mode goes into FLAG because the Yes listener reads the
	 * field when clicked.
	 */
	void showClearDialog(int flag, int position) {
		FLAG = flag;

		// A position of -1 or 0 skips the row lookup here.
		if (position > 0) {
			ID = orderListID.get(position);
			status = StatusList.get(position);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm);

		switch (FLAG) {
		case CLEAR_ALL_ORDER:
			builder.setMessage(getString(R.string.clear_all_order));
			break;

		case CLEAR_ONE_ORDER:
			builder.setMessage(getString(R.string.clear_one_order));
			break;
		}
		builder.setCancelable(false);

		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int deleteCount;
						switch (FLAG) {
						case CLEAR_ALL_ORDER:
							ids = "";
							deleteCount = 0;
							// Collects rows with status 0, e.g. ids [11, 12, 13] with statuses [0,
							// 2, 0] give ids "11,13" and deleteCount 2.
							for(int i=0;i< Menu_ID.size();i++){
								if (StatusList.get(i) ==0 ){ 
									deleteCount = deleteCount + 1;
									// The first id is written without a leading comma.
									if(ids==""){
										ids = String.valueOf(orderListID.get(i));
									}else {
										ids = ids + ","+orderListID.get(i);
									}
								}
							}
							// When every row is deletable, the whole order for reservation_id is
							// deleted too; with no rows both counts are 0, so this branch runs as
							// well.
							if (deleteCount == Menu_ID.size()) {
								new deleteOrder().execute();
							}
							
							// Lists are cleared before deleteOrderList starts; its completion
							// refetches them and updates the total price.
							clearData();
							orders.clear();
							new deleteOrderList().execute();
							break;

						case CLEAR_ONE_ORDER:
							// Single-row mode repeats the status check, deleting only a row whose
							// status is 0.
							ID = Menu_ID.get(position);
							status = StatusList.get(position);
							if (status > 0) {
								new AlertDialog.Builder(YourOrder.this)
										.setTitle("")
										.setMessage(
												getResources()
														.getString(
																R.string.cannotdeletethisorder))
										.setPositiveButton(
												getResources().getString(
														R.string.buttonok),
												null).show();

							} else {
								ids = String.valueOf(orderListID
												.get(position));
								listOrder.invalidateViews();
								clearData();
								orders.clear();
								new deleteOrderList().execute();
							}
							break;
						}
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Local-tab counterpart: clearing all wipes the database table, clearing one removes a single
	 * row by menu id, and either path reloads the local lists.
	 */
	void showClearOrderingDialog(int flag, int position) {
		FLAG = flag;

		if (position > 0) {
			ID = orderListID_Ordering.get(position);
			status = StatusList_Ordering.get(position);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm);

		switch (FLAG) {
		case CLEAR_ALL_ORDER:
			builder.setMessage(getString(R.string.clear_all_order));
			break;

		case CLEAR_ONE_ORDER:
			builder.setMessage(getString(R.string.clear_one_order));
			break;
		}
		builder.setCancelable(false);

		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (FLAG) {
						case CLEAR_ALL_ORDER:
							// Lists are emptied before deleteAllData so nothing shows stale rows
							// while the reload runs.
							clearLocalData();
							dbhelper.deleteAllData();
							orders.clear();
							new updateDataTaskLocal().execute();
							break;

						case CLEAR_ONE_ORDER:
							orders.clear();
							ID = Menu_ID_Ordering.get(position);
							status = StatusList_Ordering.get(position);
							// Rows with status above 0 are kept and the "cannot delete" message is
							// shown.
							if (status > 0) {
								new AlertDialog.Builder(YourOrder.this)
										.setTitle("")
										.setMessage(
												getResources()
														.getString(
																R.string.cannotdeletethisorder))
										.setPositiveButton(
												getResources().getString(
														R.string.buttonok),
												null).show();

							} else {
								dbhelper.deleteData(ID);
								clearLocalData();
								new updateDataTaskLocal().execute();
							}
							break;
						}
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs on the background thread of getTaxCurrency; Currency comes from preferences with an
	 * empty default, and Tax from AppDAO.parseXMLTax.
	 */
	public void parseJSONDataTax() {
		SharedPreferences getPrefs = getSharedPreferences("restaurant",
				Context.MODE_PRIVATE);
		Currency = getPrefs.getString("Currency", "");
		Tax = AppDAO.parseXMLTax();
	}


	/**
	 * Empties all seven server lists in one step so their indices stay aligned; Total_price and
	 * orders are left to the caller.
	 */
	void clearData() {
		Menu_ID.clear();
		Menu_name.clear();
		Quantity.clear();
		Sub_total_price.clear();
		format_Price.clear();
		StatusList.clear();
		orderListID.clear();
	}

	/**
	 * Empties all seven local lists together; Total_price_Ordering is left to the caller.
	 */
	void clearLocalData() {
		Menu_ID_Ordering.clear();
		Menu_name_Ordering.clear();
		Quantity_Ordering.clear();
		Sub_total_price_Ordering.clear();
		format_Price_Ordering.clear();
		StatusList_Ordering.clear();
		orderListID_Ordering.clear();
	}

	
	/**
	 * Sends the new quantity as order_id and quantity query parameters in a POST; any exception
	 * turns the result into "Unable to connect.", and a successful body has its leading byte-order
	 * mark removed.
	 */
	private String updateOrdered(int quantity, int order_id) {
		String results = "";
		HttpClient client = new DefaultHttpClient();
		Log.e("get", "client"); 
		String api = Utils.updateOrder + "?order_id=" + order_id
				+ "&quantity=" + quantity;
		Log.e("get", api); 
		HttpPost request = new HttpPost(api);
		Log.e("get", "request"); 
		Log.e("get", "result"); 
		try {
			HttpResponse response = client.execute(request);
			Log.e("get", "response"); 
			results = request(response);
			Log.e("get", "request(response)"); 
			results = removeUTF8BOM(results);
			Log.e("get", "remove"); 
		} catch (Exception ex) {
			results = "Unable to connect.";
			Log.e("get", ex.getMessage()); 
		}
		Log.e("get", results); 
		return results;
	}

	/**
	 * Drops one leading byte-order mark, e.g. a mark followed by "{...}" becomes "{...}"; other
	 * strings pass through unchanged.
	 */
	private static String removeUTF8BOM(String s) {
		if (s.startsWith(UTF8_BOM)) {
			s = s.substring(1);
		}
		return s;
	}

	/**
	 * Reads the whole body line by line, ending every line with "\n", e.g. "a\r\nb" becomes
	 * "a\nb\n"; any exception leaves the result "Error".
	 */
	public static String request(HttpResponse response) {
		String result = "Error";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();
			result = str.toString();
		} catch (Exception ex) {
			
		}
		return result;
	}

	/**
	 * Runs off the UI thread and rebuilds the local lists from database rows, whose columns are
	 * used as 0 menu id, 1 name, 2 quantity, 3 unit price and 4 status.
	 */
	public void getDataFromDatabase() {
		Total_price_Ordering = 0;
		clearLocalData();
		String output = "";
		try {
			data = dbhelper.getAllData();
			Locale current = getResources().getConfiguration().locale;
			NumberFormat nf = NumberFormat.getNumberInstance(current);
			DecimalFormat df = (DecimalFormat) nf;
			// With an English locale, 1234.5 formats as "1,234.50", and 0.5 as ".50" since the
			// integer part has no required digit.
			df.applyPattern("###,###.00");
			for (int i = 0; i < data.size(); i++) {
				final ArrayList<Object> row = data.get(i);
				// Local rows have no order-list id, so 0 is stored to keep that list the same
				// length as the others.
				orderListID_Ordering.add(0);
				Menu_ID_Ordering.add(Integer.parseInt(row.get(0).toString()));
				Menu_name_Ordering.add(row.get(1).toString());
				Quantity_Ordering.add(Integer.parseInt(row.get(2).toString()));
				Sub_total_price_Ordering.add(Double.parseDouble(row.get(3)
						.toString())
						* Integer.parseInt(row.get(2).toString()));
				StatusList_Ordering.add(Integer.parseInt(row.get(4).toString()));
				Double price = Double.parseDouble(row.get(3).toString());
				output = df.format(price);
				format_Price_Ordering.add(output);
				Total_price_Ordering = Total_price_Ordering
						+ (Double.parseDouble(row.get(3).toString()) * Integer
								.parseInt(row.get(2).toString()));
			}
			// Tax is added on top, e.g. 20.0 with Tax 10 gives 22.0; any parse or database
			// exception is swallowed, which can leave the lists partly filled.
			if (Tax > 0.0) {
				Total_price_Ordering = Total_price_Ordering
						+ (Total_price_Ordering * (Tax / 100.0));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the database, ignoring failures, after the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			dbhelper.close();
		} catch (Exception e) {

		}
		YourOrder.this.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	/**
	 * Runs off the UI thread: fetches the table's orders with 15-second connect and read timeouts
	 * and merges each entry into orders and the server lists.
	 */
	public void parseJSONOrderList() {
		try {			
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			HttpUriRequest request = new HttpGet(orderListAPI);
			HttpResponse response = client.execute(request);
			InputStream atomInputStream = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					atomInputStream));
			String line = "", str = "";
			// Lines are joined without separators, and the text between the first "{" and the last
			// "}" is kept to skip anything around the JSON object.
			while ((line = in.readLine()) != null) {
				str += line;
			}
			in.close();
			String jsondata = str.substring(str.indexOf("{"),
					str.lastIndexOf("}") + 1);
			JSONObject jsonObj = null;
			jsonObj = new JSONObject(jsondata);
			final JSONArray jArr = jsonObj.getJSONArray("data");
			final int size = jArr.length();
			SharedPreferences.Editor editor;
			SharedPreferences getPrefs = getSharedPreferences("restaurant",
					Context.MODE_PRIVATE);
			for (int i = 0; i < size; i++) {
				final JSONObject jObj = jArr.getJSONObject(i);
				reservation_id = jObj.getJSONObject("order").getInt(
						"reservation_id");
				long id = jObj.getJSONObject("order").getLong("order_id");
				String name = jObj.getJSONObject("order").getString(
						"menu_name");
				double price = jObj.getJSONObject("order").getDouble("price");
				int menu_id = jObj.getJSONObject("order").getInt("menu_id");
				int count = jObj.getJSONObject("order").getInt("count");
				int Status = jObj.getJSONObject("order").getInt("Status");
				boolean found = false;
				// An order id already in orders replaces its Order entry without touching the
				// parallel lists or the total; a new id appends to all of them.
				for (int j = 0; j < orders.size(); j++) {
					if (orders.get(j).getId() == id) {
						found = true;
						orders.set(j, new Order(String.valueOf(id), menu_id, name,
								price,count,Status));
						break;
					}
				}
				if (!found) {
					orders.add(new Order(String.valueOf(id), menu_id, name,
							price,count,Status));
					Menu_ID.add(menu_id);
					Menu_name.add(name);
					Quantity.add(count);
					Sub_total_price.add(count * price);
					StatusList.add(Status);
					format_Price.add(price+"");
					Total_price = Total_price + (count * price);
					// orderListID stores the order id narrowed to int.
					orderListID.add((int) id);
				}
			}
			// Add Tax
			if (Tax > 0.0) {
				// Tax is added to the whole total, e.g. 50.0 with Tax 8 gives 54.0.
				Total_price = Total_price + (Total_price * (Tax / 100.0));
				Log.e("get", "Total_Price:"+Total_price);
			}

			// Saves the reservation_id of the last entry; with an empty data array the previous
			// value is saved again.
			editor = getPrefs.edit();
			editor.putInt("reservation_id", reservation_id);
			editor.commit();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Marks the network as failed so getTaxCurrency skips the next server load.
			IOConnect = 1;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			// a reply without a JSON object, such as an error page
			e.printStackTrace();
		}
	}

	/**
	 * Reads the string stored under "RESERVATION_ID", empty when absent.
	 */
	private String getReservationId(){
		SharedPreferences getPrefs = getSharedPreferences("restaurant",
				Context.MODE_PRIVATE);
		return getPrefs.getString("RESERVATION_ID", "");
	}

	
	/**
	 * Sends a GET with the access key and the comma-separated order-list ids; the body is read and
	 * not used, and an IOException sets IOConnect.
	 */
	public void parseJSONDeleteOrderList(String orderlistid) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			String api = Utils.deleteOrderList + "?accesskey="
					+ Utils.AccessKey + "&orderlistid=" + orderlistid;
			HttpUriRequest request = new HttpGet(api);
			HttpResponse response = client.execute(request);
			InputStream atomInputStream = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					atomInputStream));
			String line = "", str = "";
			while ((line = in.readLine()) != null) {
				str += line;
			}
			in.close();
			
			} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			IOConnect = 1;
			e.printStackTrace();
		}
	}

	
	/**
	 * Same request pattern as the list delete, but with the given order id, which deleteOrder
	 * fills from reservation_id.
	 */
	public void parseJSONDeleteOrder(String orderid) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			String api = Utils.deleteOrderAPI + "?accesskey="
					+ Utils.AccessKey + "&orderid=" + orderid;
			HttpUriRequest request = new HttpGet(api);
			HttpResponse response = client.execute(request);
			InputStream atomInputStream = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					atomInputStream));
			String line = "", str = "";
			while ((line = in.readLine()) != null) {
				str += line;
			}
			in.close();
			
			} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			IOConnect = 1;
			e.printStackTrace();
		}
	}

	
	/**
	 * Asks the server to recompute the reservation's total; unlike the delete calls, an
	 * IOException here leaves IOConnect unchanged.
	 */
	public void parseJSONUpdateTotalPrice(int reservationId) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			String api = Utils.UpdateTotalPrice + "?accesskey="
					+ Utils.AccessKey + "&reservation_id=" + reservationId;
			HttpUriRequest request = new HttpGet(api);
			HttpResponse response = client.execute(request);
			InputStream atomInputStream = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					atomInputStream));
			String line = "", str = "";
			while ((line = in.readLine()) != null) {
				str += line;
			}
			in.close();
			
			} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*************** Async TASK *******************/

	public class getTaxCurrency extends AsyncTask<Void, Void, Void> {
		/**
		 * AsyncTask constructors run on the creating thread, here the UI thread, so showing the
		 * spinner here is safe for views.
		 */
		getTaxCurrency() {
			if (!prgLoading.isShown())
				prgLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			parseJSONDataTax();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Starts the local load and, when no network error was recorded, the server load.
			prgLoading.setVisibility(View.GONE);
			new getDataTaskLocal().execute();
			if(IOConnect==0)
			new getDataTask().execute();
		}
	}

	public class getDataTaskLocal extends AsyncTask<Void, Void, Void> {
		/**
		 * Hides the list until data arrives, but only when no other task has already shown the
		 * spinner.
		 */
		getDataTaskLocal() {
			if (!prgLoading.isShown()) {
				prgLoading.setVisibility(View.VISIBLE);
				listOrdering.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getDataFromDatabase();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			NumberFormat nf = NumberFormat.getNumberInstance(Locale
					.getDefault());
			DecimalFormat df = (DecimalFormat) nf;
			df.applyPattern("###,###.00");
			String output = df.format(Total_price_Ordering);
			txtTotalOrdering.setText(output + " " + Currency);

			// Splits out the tax inside a tax-inclusive total, e.g. 22.0 with Tax 10 gives 22.0 ×
			// 10 / 110 = 2.0.
			String Tax_total = formatData
					.format((Total_price_Ordering * Tax)
							/ (100.0 + Tax));
			txtTotalLabelOrdering.setText(getString(R.string.total_order)
					+ " (Tax " + Tax + "% :" + Tax_total + Currency + ")");

			prgLoading.setVisibility(View.GONE);
			// The adapter is attached on this first load, even when there are no rows yet; the
			// update tasks later just notify it.
			listOrdering.setAdapter(mola1);
			if (Menu_ID_Ordering.size() > 0) {
				listOrdering.setVisibility(View.VISIBLE);
			}
		}
	}

	public class getOrderList extends AsyncTask<Void, Void, Void> {
		/**
		 * Fetches the order list but only hides the spinner afterwards; it updates no totals or
		 * views.
		 */
		getOrderList() {
			if (!prgLoading.isShown())
				prgLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			parseJSONOrderList();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			prgLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * First server load: fills the lists, shows the formatted total and tax share, then attaches
	 * the adapter.
	 */
	public class getDataTask extends AsyncTask<Void, Void, Void> {
		getDataTask() {
			if (!prgLoading.isShown()) {
				prgLoading.setVisibility(View.VISIBLE);
				listOrder.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			parseJSONOrderList();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			NumberFormat nf = NumberFormat.getNumberInstance(Locale
					.getDefault());
			DecimalFormat df = (DecimalFormat) nf;
			df.applyPattern("###,###.00");
			String output = df.format(Total_price);
			txtTotal.setText(output + " " + Currency);
			// Same tax-share split as the local tab, applied to the server total.
			String Tax_total = formatData.format((Total_price * Tax)
					/ (100.0 + Tax));
			txtTotalLabel.setText(getString(R.string.total_order) + " (Tax "
					+ Tax + "% :" + Tax_total + Currency + ")");
			prgLoading.setVisibility(View.GONE);
			listOrder.setAdapter(mola);
			if (Menu_ID.size() > 0) {
				listOrder.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Formats tax shares with at most two decimals, e.g. 2.0 shows as "2" and 1.456 as "1.46".
	 */
	DecimalFormat formatData = new DecimalFormat("#.##");

	/**
	 * Reloads the server tab after a change; the adapter is only notified and the list shown when
	 * at least one row came back.
	 */
	public class updateDataTask extends AsyncTask<Void, Void, Void> {
		updateDataTask() {
			if (!prgLoading.isShown()) {
				prgLoading.setVisibility(View.VISIBLE);
				listOrder.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			parseJSONOrderList();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			NumberFormat nf = NumberFormat.getNumberInstance(Locale
					.getDefault());
			DecimalFormat df = (DecimalFormat) nf;
			df.applyPattern("###,###.00");
			String output = df.format(Total_price);
			txtTotal.setText(output + " " + Currency);
			String Tax_total = formatData.format((Total_price * Tax)
					/ (100.0 + Tax));
			txtTotalLabel.setText(getString(R.string.total_order) + " (Tax "
					+ Tax + "% :" + Tax_total + Currency + ")");
			prgLoading.setVisibility(View.GONE);
			if (Menu_ID.size() > 0) {
				mola.notifyDataSetChanged();
				listOrder.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reloads the local tab after a change and updates the total, the tax label and the caller's
	 * badge.
	 */
	public class updateDataTaskLocal extends AsyncTask<Void, Void, Void> {
		updateDataTaskLocal() {
			if (!prgLoading.isShown()) {
				prgLoading.setVisibility(View.VISIBLE);
				listOrdering.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getDataFromDatabase();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			NumberFormat nf = NumberFormat.getNumberInstance(Locale
					.getDefault());
			DecimalFormat df = (DecimalFormat) nf;
			df.applyPattern("###,###.00");
			String output = df.format(Total_price_Ordering);
			txtTotalOrdering.setText(output + " " + Currency);

			String Tax_total = formatData
					.format((Total_price_Ordering * Tax)
							/ (100.0 + Tax));
			txtTotalLabelOrdering.setText(getString(R.string.total_order)
					+ " (Tax " + Tax + "% :" + Tax_total + Currency + ")");

			prgLoading.setVisibility(View.GONE);

			// When opened from the search screen, its quantity badge is set to the database's
			// total quantity; "itemlist" and "category" make no call.
			if (!from.equals("itemlist")) {
				if (from.equals("searchmenu")) {
					SearchMenu.ChangeQuantity(dbhelper.getTotalQuantity());
				} else if (from.equals("category")) {
				}
			}

			// The total bar and list are shown only when rows exist; with none they stay as they
			// were.
			if (Menu_ID_Ordering.size() > 0) {
				lytTotalOrdering.setVisibility(View.VISIBLE);
				if (mola1 != null) {
					mola1.notifyDataSetChanged();
					listOrdering.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Sends a server quantity change, then clears the server lists, refetches them and updates the
	 * reservation's total price.
	 */
	public class updateOrderQuantity extends AsyncTask<Void, Void, Void> {
		/**
		 * Values captured on the UI thread so doInBackground does not read the shared
		 * updateQuantity.
		 */
		private int quantity = 0, orderid = 0;
		updateOrderQuantity(int q, int oid) {
			if (!prgLoading.isShown()) {
				prgLoading.setVisibility(View.VISIBLE);
			}
			quantity = q;
			orderid = oid;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.e("get", "oid:"+orderid+".,count:"+quantity);
			updateOrdered(quantity, orderid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			prgLoading.setVisibility(View.GONE);
			listOrder.invalidateViews();
			clearData();
			Total_price = 0;
			orders.clear();
			new updateDataTask().execute();
			new UpdateTotalPrice().execute();
		}
	}
	
	/**
	 * Deletes the order-list ids in ids, then reloads the server tab and updates the total price.
	 */
	public class deleteOrderList extends AsyncTask<Void, Void, Void> {
		deleteOrderList() {
			if (!prgLoading.isShown()) {
				prgLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			parseJSONDeleteOrderList(ids);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			prgLoading.setVisibility(View.GONE);
			listOrder.invalidateViews();
			clearData();
			Total_price = 0;
			orders.clear();
			new updateDataTask().execute();
			new UpdateTotalPrice().execute();
		}
	}
	
	/**
	 * Deletes the whole order for reservation_id and only hides the spinner afterwards.
	 */
	public class deleteOrder extends AsyncTask<Void, Void, Void> {
		deleteOrder() {
			if (!prgLoading.isShown()) {
				prgLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			parseJSONDeleteOrder(reservation_id+"");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			prgLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends reservation_id as it stands when doInBackground runs.
	 */
	public class UpdateTotalPrice extends AsyncTask<Void, Void, Void> {
		UpdateTotalPrice() {
			if (!prgLoading.isShown()) {
				prgLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			parseJSONUpdateTotalPrice(reservation_id);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			prgLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reports whether the Wi-Fi network is connected, looked up through TYPE_WIFI.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}
	
	/**
	 * Returns the number of local database rows and resets Total_price_Ordering to 0 as a side
	 * effect.
	 */
	public int getDataQuantity(){
		Total_price_Ordering = 0;
		ArrayList<ArrayList<Object>> odata = dbhelper.getAllData();
		return odata.size();
	}

	/**
	 * Unregisters the screen from the shared activity list before the default teardown.
	 */
	@Override
	protected void onDestroy() {
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
