/*
 * Shows the local order read from DBHelper and posts it in a background task once the order is
 * non-empty and a name is entered. postOrder sends the form fields and every order line as
 * URL-encoded pairs, and picks the create or the update address by whether a reservation id is
 * stored. On success the server's answer becomes the stored RESERVATION_ID, and the local order is
 * emptied and redrawn, so later sends update that reservation.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * Sends the local order with the guest's name, phone, comment and order type to the server, as a
 * new reservation or, when a RESERVATION_ID is stored, as an update of it.
 */
public class Reservation extends Activity {
	TextView txtDetail;
	EditText edtName, edtPhone, edtComment;
	RadioButton rdoDining, rdoTakeaway, rdoReservation;
	Button btnSend;
	DBHelper dbhelper;
	/**
	 * Rows as DBHelper.getAllData gives them, reloaded by showOrder and read by both the send
	 * button and postOrder.
	 */
	ArrayList<ArrayList<Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation);
		txtDetail = (TextView) findViewById(R.id.txtDetail);
		edtName = (EditText) findViewById(R.id.edtName);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtComment = (EditText) findViewById(R.id.edtComment);
		rdoDining = (RadioButton) findViewById(R.id.rdoDining);
		rdoTakeaway = (RadioButton) findViewById(R.id.rdoTakeaway);
		rdoReservation = (RadioButton) findViewById(R.id.rdoReservation);
		btnSend = (Button) findViewById(R.id.btnSend);
		dbhelper = new DBHelper(this);
		showOrder();

		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty order is refused before the name is checked; phone and comment may be
				// blank.
				if (data.size() == 0) {
					resultAlert(R.string.no_order);
				} else if (edtName.getText().toString().trim().equals("")) {
					resultAlert(R.string.form_alert);
				} else {
					new sendData().execute();
				}
			}
		});
	}

	/**
	 * Lists the local order, one "quantity x name price" line per row.
	 */
	void showOrder() {
		try {
			dbhelper.openDataBase();
		} catch (Exception e) {
		}
		data = dbhelper.getAllData();
		dbhelper.close();
		String lines = "";
		for (int i = 0; i < data.size(); i++) {
			// A row with quantity 2, name Soup and price 4.5 reads "2 x Soup  4.5".
			lines += data.get(i).get(2) + " x " + data.get(i).get(1) + "  "
					+ data.get(i).get(3) + "\n";
		}
		txtDetail.setText(lines);
	}

	void resultAlert(int message) {
		new AlertDialog.Builder(this).setTitle("").setMessage(message)
				.setPositiveButton(R.string.buttonok, null).show();
	}

	/**
	 * Posts the form and the order lines; returns the reservation id the server answers, or ""
	 * when the post fails.
	 */
	String postOrder() {
		SharedPreferences mysharedpref = getSharedPreferences("restaurant",
				MODE_PRIVATE);
		String reservationId = mysharedpref.getString("RESERVATION_ID", "");
		// Takeaway wins over reservation, and dining is used when neither is checked.
		String orderType = rdoTakeaway.isChecked() ? "takeaway" : rdoReservation
				.isChecked() ? "reservation" : "dining";
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A missing RoomId is sent as table_id 0.
		pairs.add(new BasicNameValuePair("table_id", mysharedpref.getInt("RoomId", 0) + ""));
		pairs.add(new BasicNameValuePair("name", edtName.getText().toString()));
		pairs.add(new BasicNameValuePair("phone", edtPhone.getText().toString()));
		pairs.add(new BasicNameValuePair("comment", edtComment.getText().toString()));
		pairs.add(new BasicNameValuePair("order_type", orderType));
		if (!reservationId.equals("")) {
			pairs.add(new BasicNameValuePair("reservation_id", reservationId));
		}
		// Each line repeats the same four keys, so the server receives menu_id, menu_name,
		// quantity and price once per row, in getAllData's id order.
		for (int i = 0; i < data.size(); i++) {
			pairs.add(new BasicNameValuePair("menu_id", data.get(i).get(0).toString()));
			pairs.add(new BasicNameValuePair("menu_name", data.get(i).get(1).toString()));
			pairs.add(new BasicNameValuePair("quantity", data.get(i).get(2).toString()));
			pairs.add(new BasicNameValuePair("price", data.get(i).get(3).toString()));
		}
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
		HttpPost request = new HttpPost(reservationId.equals("") ? Utils.SendDataAPI
				: Utils.UpdateDataAPI);
		try {
			request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(request);
			// The body is read before the status is checked, so a failing reply's text can be
			// logged.
			String result = YourOrder.request(response).replace(Home.UTF8_BOM, "").trim();
			// Only a 200 reply counts, and its trimmed body is taken as the reservation id; an
			// empty body is therefore handled in onPostExecute the same way as a failure.
			if (response.getStatusLine().getStatusCode() == 200) {
				return result;
			}
			Log.e("get", "reservation: " + result);
		} catch (Exception e) {
			Log.e("get", "reservation: " + e);
		}
		return "";
	}

	/**
	 * Runs postOrder off the UI thread behind an indeterminate progress dialog.
	 */
	public class sendData extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Reservation.this, "",
					getString(R.string.sending_alert), true);
		}

		@Override
		protected String doInBackground(Void... params) {
			return postOrder();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("")) {
				resultAlert(R.string.failed_alert);
				return;
			}
			SharedPreferences.Editor editor = getSharedPreferences("restaurant",
					MODE_PRIVATE).edit();
			editor.putString("RESERVATION_ID", result);
			// The id is committed before the order is deleted, so a later send updates this
			// reservation.
			editor.commit();
			try {
				dbhelper.openDataBase();
			} catch (Exception e) {
			}
			dbhelper.deleteAllData();
			dbhelper.close();
			showOrder();
			resultAlert(R.string.ok_alert);
		}
	}
}
