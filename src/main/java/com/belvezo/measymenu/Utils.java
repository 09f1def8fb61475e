/*
 * Every field is a mutable static shared by all screens, so a read before assignment yields the
 * empty string, and the value seen is whichever screen assigned it last.
 */
package com.belvezo.measymenu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The server addresses, built from BASE_URL by each screen's SetUrl, and the network check.
 */
public class Utils {
	public static String BASE_URL = "";
	public static String AccessKey = "";
	public static String AdminPageURL = "";
	public static String CategoryAPI = "";
	public static String MenuAPI = "";
	public static String TaxCurrencyAPI = "";
	public static String MenuDetailAPI = "";
	/**
	 * Reservation posts new orders here and switches to UpdateDataAPI once a reservation id is
	 * stored.
	 */
	public static String SendDataAPI = "";
	public static String MenuSharingAPI = "";
	public static String ROOMS = "";
	public static String News = "";
	public static String callwaiterAPI = "";
	public static String RestaurantAPI = "";
	public static String ClientPasswordAPI = "";
	public static String SliderUrl = "";
	public static String PromotionListAPI = "";
	public static String PromotionDetailAPI = "";
	public static String orderListAPI = "";
	public static String deleteOrderList = "";
	public static String OrderDetailsAPI = "";
	public static String CheckOrderListAPI = "";
	public static String GetLanguageIdAPI = "";
	public static String GetAllLanguage = "";
	public static String GetDefaultLanguage = "";
	public static String UpdateTotalPrice = "";
	public static String UpdateDataAPI = "";
	public static String GetMenuPictureAPI = "";
	public static String deleteOrderAPI = "";
	public static String updateOrder = "";

	/**
	 * False when there is no active network or it is not yet connected, such as while still
	 * connecting; true does not prove the server is reachable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
