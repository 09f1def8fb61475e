/*
 * Settings screen that loads server and company fields from the "restaurant" preferences, colors
 * its views from stored theme values, and on save writes the fields back, rebuilds every endpoint
 * in Utils and starts a sync. The sync is a chain of AsyncTasks, each started from the previous
 * one's onPostExecute: LoadXmlList fetches XML file names, LoadImagesList fetches image names,
 * DownloadXmlFileAsynctask and DownloadFileAsynctask download one file per run and relaunch
 * themselves until their list is empty, and getRoom then builds the room list and shows a picker.
 * The tasks share list_xmls, list_images, url_base, downloadSuccess and syncCancel as fields of
 * the activity. Picking a room stores it and restarts the app's launch activity.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvezo.models.CategoryModel;
import com.belvezo.models.Menu;
import com.belvezo.models.TableModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers itself in Home.activityList while alive and removes itself on every exit path.
 */
public class ServerSetting extends Activity {

	EditText serverUrl;
	EditText companyName;
	EditText companyAddress;
	EditText phoneNumber;
	EditText email;
	Button btnChangepassword;
	Button btnSave;
	Button btnCancel;
	ImageButton imgNavBack;
	EditText latitude;
	LinearLayout backgroundLayout;
	TextView txtTitle;
	RelativeLayout lytTitlebar;
	
	
	EditText txtfacebookid;
	EditText txtSecret_key;
	EditText txtConsumer_key;
	
	/**
	 * Captured when the activity is built; the save handler recomputes it and both derived URLs so
	 * the sync uses the newly entered server.
	 */
	String url_base = Utils.BASE_URL;
	String url_images = url_base + "get_list_images.php";
	String url_xmls = url_base + "get_list_xml.php";
	
	/**
	 * Filled by AppSAO.get_from_url and consumed from index 0 by the download tasks, one name per
	 * task run.
	 */
	ArrayList<String> list_images = new ArrayList<String>();
	ArrayList<String> list_xmls = new ArrayList<String>();
	ArrayList<CategoryModel> list_cate = new ArrayList<CategoryModel>();
	ArrayList<Menu> list_menu = new ArrayList<Menu>();
	EditText longitude;
	
	/**
	 * Written by LoadXmlList and then overwritten by LoadImagesList, so the image-list fetch
	 * decides which branch DownloadFileAsynctask takes at the end of the chain.
	 */
	private boolean downloadSuccess = true;
	/**
	 * Reset to false on each save and set to true when the progress dialog is cancelled.
	 */
	private boolean syncCancel = false;
	
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private ArrayList<Room> rooms = new ArrayList<Room>();
	/**
	 * Default selection until the user picks a room from chooseRoomDialog.
	 */
	Room current_room = new Room("0","Unknown room");
	/**
	 * Language code read from preferences, "en" when unset, and applied as the default locale.
	 */
	String Abbreviation = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serversetting);
		
		
		// Go fullscreen when the launcher has locked admin access
		try {
			// Reads another package's "belvezo" preferences; if that package is not installed the
			// exception is caught and the window keeps its normal flags.
			Context otherContext = createPackageContext("com.belvezo.launcher",Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences variousprefrences = otherContext.getSharedPreferences("belvezo", Context.MODE_PRIVATE);
			boolean lockAdmin = variousprefrences.getBoolean("LockAdmin", false);
			Log.e("get", lockAdmin+"");
			if (lockAdmin){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 
		// Registered here and removed again in onDestroy.
		Home.activityList.add(this);
		// Server Url
		serverUrl = (EditText) findViewById(R.id.txtServerUrl);
		// Company Name
		companyName = (EditText) findViewById(R.id.txtCompanyName);
		// Company Address
		companyAddress = (EditText) findViewById(R.id.txtCompanyAddress);
		// Company Phone
		phoneNumber = (EditText) findViewById(R.id.txtTelephone);
		// Company Email
		email = (EditText) findViewById(R.id.txtEmail);
		
		latitude = (EditText) findViewById(R.id.txtlatitude);
		
		longitude = (EditText) findViewById(R.id.txtlongitude);
		
		btnChangepassword = (Button) findViewById(R.id.btnChangepassword);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		
		txtfacebookid = (EditText) findViewById(R.id.txtfacebookid);
		
		txtSecret_key = (EditText) findViewById(R.id.txtSecret_key);
		
		txtConsumer_key = (EditText) findViewById(R.id.txttConsumer_key);
		
		imgNavBack = (ImageButton) findViewById(R.id.imgNavBack);
		backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);
		
		txtTitle  = (TextView) findViewById(R.id.txtTitle);
		lytTitlebar  = (RelativeLayout) findViewById(R.id.lytTitlebar);
		 //Shared Preferences
		SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
		// Shows the text as the user typed it under ServerUrlShort, not the expanded ServerUrl
		// built on save.
		serverUrl.setText(mysharedpref.getString("ServerUrlShort", ""));
		companyName.setText(mysharedpref.getString("CompanyName", ""));
		companyAddress.setText(mysharedpref.getString("CompanyAddress", ""));
		phoneNumber.setText(mysharedpref.getString("PhoneNumber", ""));
		email.setText(mysharedpref.getString("CompanyEmail", ""));
		latitude.setText(mysharedpref.getString("CompanyLatitude", ""));
		longitude.setText(mysharedpref.getString("CompanyLongitude", ""));
		
		txtfacebookid.setText(mysharedpref.getString("FacebookId", ""));
		txtSecret_key.setText(mysharedpref.getString("SecretKey", ""));
		txtConsumer_key.setText(mysharedpref.getString("ConsumerKey", ""));
		
		// White works as the "not set" value: a stored white, or no stored value, leaves the
		// layout's own colors in place.
		int titleBackgroundColor = mysharedpref.getInt("TitleBackgroundColor",  Color.WHITE);
		if(titleBackgroundColor!=Color.WHITE){
			lytTitlebar.setBackgroundColor(titleBackgroundColor);
			imgNavBack.setBackgroundColor(titleBackgroundColor);
		}

		int titleTextColor = mysharedpref.getInt("TitleTextColor", Color.WHITE);
		if(titleTextColor!=Color.WHITE){
			txtTitle.setTextColor(titleTextColor);
		}
		
		int backgroundColor = mysharedpref.getInt("BackgroundColor", Color.WHITE);
		if(backgroundColor!=Color.WHITE){
			backgroundLayout.setBackgroundColor(backgroundColor);
		}

		// Final so the touch listeners below can capture the normal and pressed colors.
		final int buttonColor = mysharedpref.getInt("ButtonColor", Color.WHITE);
		if(buttonColor!=Color.WHITE){
			btnChangepassword.setBackgroundColor(buttonColor);
			btnSave.setBackgroundColor(buttonColor);
			btnCancel.setBackgroundColor(buttonColor);
		}

		final int buttonTextColor = mysharedpref.getInt("ButtonTextColor", Color.WHITE);
		if(buttonTextColor!=Color.WHITE){
			btnChangepassword.setTextColor(buttonTextColor);
			btnSave.setTextColor(buttonTextColor);
			btnCancel.setTextColor(buttonTextColor);
		}
		
		// Pressed feedback is installed only when a pressed color is stored; each listener swaps
		// to it on down and back on up, and returns false so the click listener still fires.
		final int buttonPressedColor = mysharedpref.getInt("ButtonPressedColor", Color.WHITE);
		if(buttonPressedColor!=Color.WHITE){
			btnChangepassword.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundColor(buttonPressedColor);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP){
						v.setBackgroundColor(buttonColor);
					}
					return false;
				}
			});
			
			btnSave.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundColor(buttonPressedColor);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP){
						v.setBackgroundColor(buttonColor);
					}
					return false;
				}
			});
			
			btnCancel.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundColor(buttonPressedColor);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP){
						v.setBackgroundColor(buttonColor);
					}
					return false;
				}
			});
		}
		

		// Event
		imgNavBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {

				// Removed here before finish so the list no longer holds this activity; onDestroy
				// removes it again.
				Home.activityList.remove(ServerSetting.this);
				finish();
				overridePendingTransition(R.anim.animation_lefttoright_enter, R.anim.animation_lefttoright_leave);
			}
		});
		
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears a cancel left over from an earlier sync so this one is not stopped at its
				// first download.
				syncCancel = false;
				String url = serverUrl.getText().toString();
				String shorturl = url;
				String accesskey = "ACCESS_KEY_PLACEHOLDER";
				if(!(url.indexOf("http://")>=0) && !(url.indexOf("https://")>=0)){
					url = "http://"+url;
				}
				if (!(url.indexOf(":81")>=0)) {
					url = url.replaceFirst("/$", "") + ":81";
				}
				if (!url.endsWith("/")) {
					url = url + "/belvezo/";
				} else {
					url = url + "belvezo/";
				}

				String name = companyName.getText().toString();
				String address = companyAddress.getText().toString();
				String phone = phoneNumber.getText().toString();
				String companyEmail = email.getText().toString();
				String companyLatitude = latitude.getText().toString();
				String companyLongitude = longitude.getText().toString();
				
				String facebookid = txtfacebookid.getText().toString();
				String consumerKey = txtConsumer_key.getText().toString();
				String secretKey = txtSecret_key.getText().toString();
				
				// Latitude, longitude and the Facebook and key fields may be empty; only the
				// server URL, name, address, phone and email are required.
				if (!shorturl.equalsIgnoreCase("") && !accesskey.equalsIgnoreCase("")
						&& !name.equalsIgnoreCase("")
						&& !address.equalsIgnoreCase("")
						&& !phone.equalsIgnoreCase("")
						&& !companyEmail.equalsIgnoreCase("")) {

					// Shared Preferences
					SharedPreferences sharedPref = getSharedPreferences(
							"restaurant", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = sharedPref.edit();
					prefEditor.putString("ServerUrl", url);
					prefEditor.putString("AccessKey", accesskey);
					prefEditor.putString("ServerUrlShort", shorturl);
					prefEditor.putString("CompanyName", name);
					prefEditor.putString("CompanyAddress", address);
					prefEditor.putString("PhoneNumber", phone);
					prefEditor.putString("CompanyEmail", companyEmail);
					prefEditor.putString("CompanyLatitude", companyLatitude);
					prefEditor.putString("CompanyLongitude", companyLongitude);
					
					prefEditor.putString("FacebookId", facebookid);
					prefEditor.putString("ConsumerKey", consumerKey);
					prefEditor.putString("SecretKey", secretKey);
					// commit writes synchronously, so the values are on disk before the sync
					// starts.
					prefEditor.commit();
			
					// Must precede SetUrl, which derives every endpoint from Utils.BASE_URL.
					Utils.BASE_URL = url;
					Utils.AccessKey = accesskey;
					SetUrl();
					Toast.makeText(ServerSetting.this,
							R.string.savesuccessful, Toast.LENGTH_SHORT).show();
					
					// The field copies were built from the old base at construction, so they are
					// refreshed before the tasks read them.
					url_base = Utils.BASE_URL;
					url_images = url_base + "get_list_images.php";
					url_xmls = url_base + "get_list_xml.php";
					

					// The LoadXmlList constructor shows the progress dialog, so this task must be
					// created on the UI thread.
					new LoadXmlList().execute(url_xmls);
				} else {
					Toast.makeText(ServerSetting.this, R.string.form_alert,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// "Cancel" closes this screen
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Home.activityList.remove(ServerSetting.this);
				finish();
				overridePendingTransition(R.anim.animation_lefttoright_enter, R.anim.animation_lefttoright_leave);
			}
		});

		btnChangepassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent iMenuList = new Intent(ServerSetting.this,
						ChangePassword.class);
				startActivity(iMenuList);
				overridePendingTransition(R.anim.animation_enter,
						R.anim.animation_leave);
			}
		});

	}
	
	/**
	 * Returns false for null, empty or absolute names and for any segment equal to "..", splitting
	 * on either slash; "img/a.png" passes, while "/a.png" and "x/../a.png" fail. Download tasks
	 * fetch only names that pass, but drop every name from their list either way.
	 */
	private static boolean isRelativeFileName(String name) {
		if (name == null || name.length() == 0 || new File(name).isAbsolute()) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reports only whether the Wi-Fi network is connected; other network types are not checked.
	 */
	public static boolean isWifiConnected(Context context) {
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo  mWifi = connMgr.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
	    return mWifi.isConnected();
	    
	}
	
	void SetUrl() {
		Utils.AdminPageURL = Utils.BASE_URL;
		Utils.CategoryAPI = Utils.BASE_URL
				+ "api/get-all-category-data.php";
		Utils.MenuAPI = Utils.BASE_URL
				+ "api/get-menu-data-by-category-id.php";
		Utils.TaxCurrencyAPI = Utils.BASE_URL
				+ "api/get-tax-and-currency.php";
		Utils.MenuDetailAPI = Utils.BASE_URL
				+ "api/get-menu-detail.php";
		Utils.SendDataAPI = Utils.BASE_URL
				+ "api/add-reservation.php";
		Utils.MenuSharingAPI = Utils.BASE_URL
				+ "menu-sharing.php";
		Utils.ROOMS = Utils.BASE_URL + "api/get-rooms.php";
		Utils.News = Utils.BASE_URL + "news.xml";
		Utils.callwaiterAPI = Utils.BASE_URL
				+ "api/callwaiter.php";
		Utils.RestaurantAPI = Utils.BASE_URL
				+ "api/get-restaurant.php";
		Utils.ClientPasswordAPI = Utils.BASE_URL
				+ "api/get-clientpassword.php";
		Utils.SliderUrl = Utils.BASE_URL
				+ "slider.php";
		Utils.PromotionListAPI = Utils.BASE_URL
				+ "api/get-promotion-list.php";
		Utils.PromotionDetailAPI = Utils.BASE_URL
				+ "api/get-promotion-detail.php";
		Utils.orderListAPI =  Utils.BASE_URL+"api/get-orderlist-by-tableid.php";
		
		Utils.deleteOrderList = Utils.BASE_URL+"api/delete-orderlist-by-id.php";

		Utils.OrderDetailsAPI = Utils.BASE_URL+"api/get-order-by-table.php";
		
		Utils.CheckOrderListAPI = Utils.BASE_URL+"api/check-orderlist.php";
		
		Utils.GetLanguageIdAPI = Utils.BASE_URL + "api/get-language-id.php";
		
		Utils.GetAllLanguage = Utils.BASE_URL + "api/get-all-language.php";
		
		Utils.GetDefaultLanguage = Utils.BASE_URL + "api/get-default-language.php";
		
		Utils.UpdateTotalPrice = Utils.BASE_URL + "api/update-totalprice.php";
		Utils.UpdateDataAPI = Utils.BASE_URL + "api/update-reservation.php";
		
		Utils.GetMenuPictureAPI = Utils.BASE_URL + "api/get-all-menu.php";
		
		//delete order 
		Utils.deleteOrderAPI = Utils.BASE_URL + "api/delete-order-by-id.php";
		
		//update order
		Utils.updateOrder = Utils.BASE_URL + "api/update-order-dining.php";

	}

	/**
	 * Runs on getRoom's background thread, rebuilding rooms from the parsed table list with one
	 * Room per table entry in list order; rooms is cleared first so a repeated sync does not
	 * append to an old list.
	 */
	public void parseJSONDataRoom() {

		ArrayList<TableModel> tableList = new ArrayList<TableModel>();	
		rooms.clear();
		try {
			// Any parse failure is swallowed, which leaves the room list empty. With no rooms,
			// chooseRoomDialog shows nothing.
			AppDAO.parseXMLTable(tableList);
		} catch (Exception e) {
		}
		
		if (tableList.size() > 0) {
			for (int i = 0; i < tableList.size(); i++) {
				rooms.add(new Room(tableList.get(i).room_id, tableList.get(i).room_name));
			}
		}	
	}
	
	/**
	 * Builds the list from room names in rooms order, so the tapped index maps straight back into
	 * rooms. With an empty room list it shows nothing and the screen stays open.
	 */
	public void chooseRoomDialog() {
		int size = rooms.size();
		if(size>0){
			String[] items = new String[size];
			for(int i = 0; i<size; i++){
				items[i] = rooms.get(i).getName();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items); 
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle(getResources().getString(R.string.select)); 
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, 
			int item) { 
			     // Copies the chosen room into current_room before its name and id are stored.
			     current_room = new Room(rooms.get(item)); 			
			     
					//Need to set roomId and roomName
					// Shared Preferences
					SharedPreferences mySharedPreferences = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = mySharedPreferences.edit();
					prefEditor.putString("RoomName",current_room.getName());
					prefEditor.putInt("RoomId",current_room.getId());
					prefEditor.commit();
					
					// Restarts the app at its launch activity; FLAG_ACTIVITY_CLEAR_TOP closes
					// activities above it when it is already in the task.
					Intent i = getBaseContext().getPackageManager()
							.getLaunchIntentForPackage( getBaseContext().getPackageName() );
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
			} 
			}); 
			AlertDialog dialog = builder.create(); 
			dialog.show();
		}
	}
	/**
	 * Both orientation branches run the same steps, reapplying the stored language so a rotation
	 * does not fall back to the system locale.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE)
		{
			SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
			Abbreviation = mysharedpref.getString("Abbreviation", "en");
			Locale dev_localeDefult = new Locale(Abbreviation);
			Locale.setDefault(dev_localeDefult);
	    	Configuration config = new Configuration();
	    	config.locale = dev_localeDefult;
	    	getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    	
	    	
	    	
		}

		if (this.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT)
		{
			SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
			Abbreviation = mysharedpref.getString("Abbreviation", "en");
			Locale dev_localeDefult = new Locale(Abbreviation);
			Locale.setDefault(dev_localeDefult);
			Configuration config = new Configuration();
	    	config.locale = dev_localeDefult;
	    	getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    	
		}
	}
	
	/**
	 * Reapplies the stored language before the instance state is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Localized the application
		
		SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
		Abbreviation = mysharedpref.getString("Abbreviation", "en");
		Locale dev_localeDefult = new Locale(Abbreviation);
		Locale.setDefault(dev_localeDefult);
		Configuration config = new Configuration();
    	config.locale = dev_localeDefult;
    	getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		super.onSaveInstanceState(outState);
	}

	// Downloads one image per task run and chains the next run until the list is empty
	private class DownloadFileAsynctask extends AsyncTask<String, Void, Boolean> {
		@Override
        protected void onCancelled() {
            super.onCancelled();
        }
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
 
        /**
         * When cancelled, clears the list so onPostExecute sees it empty and ends the chain;
         * otherwise handles at most the head name. The download result is not checked and does not
         * change downloadSuccess.
         */
        @Override
        protected Boolean doInBackground(String... params) {
        	if(syncCancel){
        		list_images.clear();
        	}else{
	        	if(list_images.size()>0 && !syncCancel){
	        		if(isRelativeFileName(list_images.get(0))){
	        			AppSAO.downloadFile(url_base+"upload/images/"+list_images.get(0),list_images.get(0));
	        		}
	        		list_images.remove(0);
	        		
	        	}
        	}        		
            
            return true;
        }
 
        /**
         * Example: three image names take three task runs, and the end-of-chain steps run after
         * the third. When the list empties the dialog closes; success without cancel goes on to
         * rooms, cancel with success stops, and failure shows a Wi-Fi or server-setting prompt.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (list_images.size()>0) {
				new DownloadFileAsynctask().execute("");
			} else {
				progressDialog.dismiss();
				if (downloadSuccess == true) {
					if(!syncCancel){
						new getRoom().execute();
					}
				} else {
					boolean wifiConnected = isWifiConnected(ServerSetting.this);
					if(wifiConnected){
						new AlertDialog.Builder(ServerSetting.this).setTitle("")
						.setMessage(getResources().getString(R.string.pleasecheckserversetting))
						.setPositiveButton(getResources().getString(R.string.buttonok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Leaves the user on this screen with the server URL field
										// selected so it can be corrected.
										serverUrl.setSelected(true);										
									}
								}).show();
					}else{
						new AlertDialog.Builder(ServerSetting.this).setTitle("")
						.setMessage(getResources().getString(R.string.pleaseopenwifi))
						.setPositiveButton(getResources().getString(R.string.buttonok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// With Wi-Fi off, acknowledging the prompt closes the
										// settings screen.
										finish();										
									}
								}).show();
					}
				}
				
			}
        }
    }
	
	// Downloads one XML file per task run and chains the next run until the list is empty
	private class DownloadXmlFileAsynctask extends AsyncTask<String, Void, Boolean> {
		@Override
        protected void onCancelled() {
            super.onCancelled();
        }
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
 
        /**
         * Same one-name-per-run pattern as the image task, fetching from url_base plus "xml/"
         * under the same file name.
         */
        @Override
        protected Boolean doInBackground(String... params) {
        	if(syncCancel){
        		list_xmls.clear();
        	}else{
	        	if(list_xmls.size()>0 && !syncCancel){
	        		if(isRelativeFileName(list_xmls.get(0))){
	        			AppSAO.downloadFile(url_base+"xml/"+list_xmls.get(0),list_xmls.get(0));
	        		}
	        		list_xmls.remove(0);
	        	}
        	}
            return true;
        }
 
        /**
         * Example: two XML names take two runs and then start the image downloads; with an empty
         * list one run passes straight to the images.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (list_xmls.size()>0) {
				new DownloadXmlFileAsynctask().execute("");
			} else {
				new DownloadFileAsynctask().execute("");
			}
        }
    }
	
	/**
	 * Fetches the image names into list_images and stores the outcome in downloadSuccess.
	 */
	private class LoadImagesList extends AsyncTask<String, Void, Boolean> {
		@Override
        protected void onCancelled() {
            super.onCancelled();
        }
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
 
        @Override
        protected Boolean doInBackground(String... params) {
        	downloadSuccess = AppSAO.get_from_url(params[0], list_images);
            return downloadSuccess;
        }
 
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Starts the XML downloads whatever the fetch result; a failure shows only when the
            // image chain ends.
            new DownloadXmlFileAsynctask().execute("");
        }
    }
	
	/**
	 * The constructor runs on the creating thread and shows a cancellable dialog; cancelling
	 * dismisses it and sets syncCancel, which makes the next download run clear its list.
	 */
	private class LoadXmlList extends AsyncTask<String, Void, Boolean> {
		LoadXmlList(){
			progressDialog = ProgressDialog.show(ServerSetting.this,
					"Synchronizing ...", "Please Wait...", true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					Log.e("get", "progressDialog.cancel");
					progressDialog.dismiss();
					syncCancel = true;
				}
			});
		}
		@Override
        protected void onCancelled() {
            super.onCancelled();
        }
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
 
        @Override
        protected Boolean doInBackground(String... params) {
        	// Stores the outcome in downloadSuccess, which LoadImagesList overwrites afterwards.
        	downloadSuccess = AppSAO.get_from_url(params[0], list_xmls);
            return downloadSuccess;
        }
 
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Continues with the image list even when this fetch failed.
            new LoadImagesList().execute(url_images);
        }
    }
	

	/**
	 * Parses the room data off the UI thread, then shows the picker on the UI thread.
	 */
	public class getRoom extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			parseJSONDataRoom();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			chooseRoomDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes this activity even when it closes without the back or cancel buttons.
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
