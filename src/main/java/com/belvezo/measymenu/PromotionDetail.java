/*
 * Shows one promotion's picture, name, promotional price, old price and text, and can store an
 * ordered quantity of it through DBHelper. onCreate reads an optional fullscreen flag from another
 * package's preferences, applies stored colours, sizes the zoomable image and starts two loads.
 * getTaxCurrency fetches the currency string and, on success, starts another getDataTask; onCreate
 * also starts one directly. Each getDataTask fills shared fields off the main thread and writes
 * them into the views in onPostExecute. IOConnect is shared by both tasks, and the locale from the
 * "restaurant" preferences is re-applied on rotation and before state is saved.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetail extends Activity{

	String PromotionDetailAPI, Picture, Menu_name, Menu_serve, Menu_description;
  String Item_Name, Promote_Text, Promote_Color, Coupon_Code, RestaurantAPI, TaxCurrencyAPI;
  String Restaurant_ID, Restaurant_Name, Abbreviation = "", MenuDetailAPI, Menu_image;
  double Menu_price, Promote_Price;
  int Menu_ID, Promotion_Id, Item_Id;
  /**
   * Starts at 0 and is set to 1 by an IOException in either parse method. Nothing in this class
   * resets it, so after one network failure every later onPostExecute shows txtAlert.
   */
  int IOConnect = 0;
  DecimalFormat formatData = new DecimalFormat("#.##");
  /**
   * Static and filled only by parseJSONDataTax, so a value loaded by an earlier instance stays
   * visible to a new one until it is replaced.
   */
  static String Currency;

  ImageButton imgNavBack;
  TouchImageView img;
  TextView txtText, txtSubText, txtPromotePrice, txtDescription, txtAlert, txtTitle;
  ProgressBar prgLoading;
  ImageLoader imageLoader;
  /**
   * Static and replaced on every onCreate; closed by the back button and by imgNavBack.
   */
  static DBHelper dbhelper;
  RelativeLayout lytTitlebar, backgroundLayout;

  public void onCreate(Bundle savedInstanceState) {      
    super.onCreate(savedInstanceState);
    setContentView(R.layout.promotion_detail);
    try {
      // Throws NameNotFoundException when that package is not installed; the catch only logs it,
      // so the window simply stays non-fullscreen.
      Context otherContext = createPackageContext("com.belvezo.launcher", Context.CONTEXT_IGNORE_SECURITY);
      SharedPreferences pref =  otherContext.getSharedPreferences("belvezo",Context.MODE_PRIVATE);
      boolean lockAdmin = pref.getBoolean("LockAdmin",false);
      Log.e("get", ""+lockAdmin);      
      if(lockAdmin){
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    
    imgNavBack = (ImageButton) findViewById(R.id.imgNavBack);
    txtText = (TextView) findViewById(R.id.txtText);
    txtSubText = (TextView) findViewById(R.id.txtSubText);
    txtPromotePrice = (TextView) findViewById(R.id.txtPromotePrice);
    txtDescription = (TextView) findViewById(R.id.txtDescription);
    prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
    txtAlert = (TextView) findViewById(R.id.txtAlert);
    lytTitlebar = (RelativeLayout) findViewById(R.id.lytTitlebar);
    backgroundLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);
    txtTitle = (TextView) findViewById (R.id.txtTitle);
        
    /** Set Customize value for Restaurant's Design **/
    SharedPreferences mysharedpref = getSharedPreferences("restaurant",Context.MODE_PRIVATE);
    // -1 marks an unset colour. -1 is also opaque white as an ARGB int, so a stored white is
    // treated as unset and the layout's own colour stays.
    int TitleBackgroundColor = mysharedpref.getInt("TitleBackgroundColor", -1);
    if(TitleBackgroundColor != -1 ){
      imgNavBack.setBackgroundColor(TitleBackgroundColor);
      lytTitlebar.setBackgroundColor(TitleBackgroundColor);
    }
    int BackgroundColor = mysharedpref.getInt("BackgroundColor", -1);
    if(BackgroundColor != -1){
      backgroundLayout.setBackgroundColor(BackgroundColor);
    }
    int TitleTextColor = mysharedpref.getInt("TitleTextColor", -1);
    if(TitleTextColor != -1){
      txtTitle.setTextColor(TitleTextColor);
    }
    int TextColor = mysharedpref.getInt("TextColor", -1);
    if(TextColor != -1){
      txtText.setTextColor(TextColor);
      txtSubText.setTextColor(TextColor);
      txtDescription.setTextColor(TextColor);
    }
    mysharedpref.getInt("ButtonColor", -1);

    TaxCurrencyAPI = Utils.TaxCurrencyAPI + "?accesskey=" + Utils.AccessKey; 
    // Starting the task here is fine although imageLoader and dbhelper are assigned below:
    // onPostExecute is posted to the main thread and cannot run before onCreate returns.
    new getTaxCurrency().execute();

    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    final int wPix = dm.widthPixels;
    final int hPix = dm.heightPixels;
    
    imageLoader = new ImageLoader(this);
    
    dbhelper = new DBHelper(this);
    
    Intent iGet = getIntent();
    Promotion_Id = iGet.getIntExtra("Pro_Id", 0);
    // When the "Pro_Id" extra is missing, getIntExtra returns 0, so the request is sent with Id=0.
    PromotionDetailAPI = Utils.PromotionDetailAPI + "?accesskey=" + Utils.AccessKey + "&Id=" + Promotion_Id;
    new getDataTask().execute();
    
    img = (TouchImageView) findViewById(R.id.imgPreview);
    img.setMaxZoom(4f);
    
    int ori =  getResources().getConfiguration().orientation;

    // Portrait gives a square image as wide as the screen. Landscape keeps the full width and
    // subtracts 90dp from the height, e.g. hPix 720 at density 2.0 gives 720 - 180 = 540 pixels.
    if(ori == Configuration.ORIENTATION_PORTRAIT)
    {
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wPix, wPix);
      img.setLayoutParams(lp);
    }
    else
    {
      int value = dip2px(this,90);
      Log.e("get", "hPix:"+hPix);
      Log.e("get", "value:"+value);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wPix, hPix-value);
      img.setLayoutParams(lp);
    }
    
    imgNavBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
    	// The database is closed before finish() so the helper does not outlive the screen; the
    	// transition override then replaces the default exit animation.
    	dbhelper.close();
        finish();
        overridePendingTransition(R.anim.animation_lefttoright_enter, R.anim.animation_lefttoright_leave);
      }
    });
  }

  /**
   * Multiplies by the density and adds 0.5 before truncating, which rounds positive values to the
   * nearest pixel, e.g. 45dp at density 0.75 is 33.75 + 0.5 = 34.25, giving 34.
   */
  public static int dip2px(Context context, float dpValue) {
      final float scale = context.getResources().getDisplayMetrics().density;
      return (int) (dpValue * scale + 0.5f);
  } 

  /**
   * Inverse of dip2px with the same rounding, e.g. 100px at density 1.5 is 66.67 + 0.5, giving 67.
   */
  public static int px2dip(Context context, int pxValue) {
      final float scale = context.getResources().getDisplayMetrics().density;
      return (int) (pxValue / scale + 0.5f);
  }

  /**
   * Opens the database, then shows a non-cancelable dialog with a numeric field. Add writes the
   * quantity for Item_Id at Promote_Price, updating an existing row or inserting a new one. It
   * depends on parseJSONData having already set Item_Id, Item_Name and Promote_Price.
   */
  void inputDialog(){
    try {
        dbhelper.openDataBase();
 
    }catch(SQLException sqle){
         throw sqle;
    }
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
 
    alert.setTitle(R.string.order);
    alert.setMessage(R.string.number_order);
 
    // Set an EditText view to get user input 
    alert.setCancelable(false);
    final EditText edtQuantity = new EditText(this);
    // Number input limits typing to digits, but a digit string beyond int range still makes
    // parseInt throw NumberFormatException.
    edtQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);

    alert.setView(edtQuantity);

    alert.setPositiveButton(getResources().getString(R.string.button_add), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        String temp = edtQuantity.getText().toString();
        // An empty field stores nothing and just closes the dialog.
        if(!temp.equalsIgnoreCase("")){
        int quantity = Integer.parseInt(temp);
        // An existing row for the item is overwritten with the new quantity rather than added to.
        if (dbhelper.isDataExist(Item_Id))
        {
          dbhelper.updateData(Item_Id, quantity, Promote_Price);
        }
        else
        {
          dbhelper.addData(Item_Id, Item_Name, quantity, Promote_Price, 0);
        }
        }else{
          dialog.cancel();
        }      
      }
    });

    alert.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
          // Canceled.
          dialog.cancel();
      }
    });

    alert.show();
  }

  /**
   * Runs on the AsyncTask's background thread and blocks for up to 15 seconds each for connecting
   * and for every read. Lines are joined without their line breaks before parsing. Each element of
   * "data" overwrites the same fields, so the last one wins; an empty array leaves Item_Name null,
   * which onPostExecute treats as a failure.
   */
  public void parseJSONData(){
      try {
        HttpClient MyClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(MyClient.getParams(), 15 * 1000);
        HttpConnectionParams.setSoTimeout(MyClient.getParams(), 15 * 1000);
        HttpUriRequest request = new HttpGet(PromotionDetailAPI);
        HttpResponse response = MyClient.execute(request);
        InputStream atomInputStream = response.getEntity().getContent();
        BufferedReader in = new BufferedReader(new InputStreamReader(atomInputStream));
        String jsonText = "";
        String line;
        while((line = in.readLine()) != null){            
            jsonText += line;
        }
        in.close();
        JSONObject jsonObj = new JSONObject(jsonText);
        JSONArray data = jsonObj.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
          JSONObject c = data.getJSONObject(i);
          JSONObject menu = c.getJSONObject("Promotion_detail");
          Picture = menu.getString("Picture");
          Item_Id = menu.getInt("Item_Id");
          Item_Name = menu.getString("Item_Name");
          // Menu_name gets the same "Item_Name" value as Item_Name.
          Menu_name = menu.getString("Item_Name");
          Promote_Price = menu.getDouble("Promote_Price");
          Promote_Text = menu.getString("Promote_Text"); 
          Promote_Color = menu.getString("Promote_Color");
          Coupon_Code = menu.getString("Coupon_Code");
          Menu_price = menu.getDouble("Price");
        }
      }catch (MalformedURLException e) {
      e.printStackTrace();
      } catch (IOException e) {
        // Only I/O errors set IOConnect. A JSON error is just logged and can leave fields partly
        // filled from the keys read before it.
        IOConnect = 1;
        e.printStackTrace();
      } catch (JSONException e) {
      e.printStackTrace();
      }
    }
 
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    dbhelper.close();    
    finish();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig){
    super.onConfigurationChanged(newConfig);
    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      SharedPreferences mysharedpref = getSharedPreferences("restaurant",Context.MODE_PRIVATE);
      this.Abbreviation = mysharedpref.getString("Abbreviation", "en");
      Locale localeDefult = new Locale(this.Abbreviation);
      Locale.setDefault(localeDefult); 
      Configuration config = new Configuration();
      config.locale = localeDefult;
      this.getResources().updateConfiguration(config,this.getBaseContext().getResources().getDisplayMetrics());
      }
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

      SharedPreferences mysharedpref = getSharedPreferences("restaurant",Context.MODE_PRIVATE);
      this.Abbreviation = mysharedpref.getString("Abbreviation", "en");
      Locale localeDefult = new Locale(this.Abbreviation);
      Locale.setDefault(localeDefult); 
      Configuration config = new Configuration();
      config.locale = localeDefult;
      this.getResources().updateConfiguration(config,this.getBaseContext().getResources().getDisplayMetrics());
      }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
        // Re-applies the stored locale before the framework saves state, using the same steps as
        // onConfigurationChanged.
        SharedPreferences mysharedpref = getSharedPreferences("restaurant",Context.MODE_PRIVATE);
      this.Abbreviation = mysharedpref.getString("Abbreviation", "en");
      Locale localeDefult = new Locale(this.Abbreviation);
      Locale.setDefault(localeDefult); 
      Configuration config = new Configuration();
      config.locale = localeDefult;
      this.getResources().updateConfiguration(config,this.getResources().getDisplayMetrics());
    super.onSaveInstanceState(outState);
  }

  /**
   * Fetches the same way as parseJSONData, but needs at least two elements in "data". Element 0 is
   * read and discarded, and the currency comes from element 1's "Value". With fewer elements a
   * JSONException is logged and Currency keeps its previous value.
   */
  public void parseJSONDataTax(){
  try {
    HttpClient MyClient = new DefaultHttpClient();
    HttpConnectionParams.setConnectionTimeout(MyClient.getParams(), 15 * 1000);
    HttpConnectionParams.setSoTimeout(MyClient.getParams(), 15 * 1000);
    HttpUriRequest request = new HttpGet(TaxCurrencyAPI);
    HttpResponse response = MyClient.execute(request);
    InputStream atomInputStream = response.getEntity().getContent();
    BufferedReader in = new BufferedReader(new InputStreamReader(atomInputStream));
    String jsonText = "";
    String line;
    while((line = in.readLine()) != null){
        jsonText += line;
    }
    in.close();
  JSONObject jsonObj = new JSONObject(jsonText);
  JSONArray data = jsonObj.getJSONArray("data");

  JSONObject c0 = data.getJSONObject(0);
  c0.getJSONObject("tax_n_currency");

  JSONObject c = data.getJSONObject(1);
  JSONObject currency_value = c.getJSONObject("tax_n_currency");
  Currency = currency_value.getString("Value");

  }catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      IOConnect = 1;
        e.printStackTrace();
    } catch (JSONException e) {
        e.printStackTrace();
  }
  }

  public class getTaxCurrency extends AsyncTask<Void, Void, Void>{

    /**
     * Runs on the thread that creates the task, the main thread here, so it may touch views. It
     * shows the progress bar and hides the alert unless the bar is already showing.
     */
    getTaxCurrency(){
      if(prgLoading.isShown() != true){
      prgLoading.setVisibility(View.VISIBLE);
      txtAlert.setVisibility(View.GONE);
      }
    }

    @Override
    protected Void doInBackground(Void... param) {
      parseJSONDataTax();
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      prgLoading.setVisibility(View.GONE);
      if(IOConnect == 0){
        // A fresh getDataTask follows the currency load, so the price texts are written again with
        // Currency set.
        new getDataTask().execute();
        }else{
      txtAlert.setVisibility(View.VISIBLE);
      }
    }
  }

  public class getDataTask extends AsyncTask<Void, Void, Void>{

    getDataTask(){
      if(prgLoading.isShown() != true){
      prgLoading.setVisibility(View.VISIBLE);
      txtAlert.setVisibility(View.GONE);
      }
    }

    @Override
    protected Void doInBackground(Void... param) {
      parseJSONData();
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      prgLoading.setVisibility(View.GONE);
      //Set data for view
      if(Item_Name != null && IOConnect == 0){
        imageLoader.DisplayImage(Utils.AdminPageURL+Picture, PromotionDetail.this, img);
        txtText.setText(Item_Name);
        // The doubles are joined as plain strings, e.g. 4.0 shows as "4.0" and 4.5 as "4.5",
        // followed by the currency value.
        txtPromotePrice.setText(getResources().getString(R.string.promoteprice) + " " + Promote_Price + " " + Currency);
        txtSubText.setText(getResources().getString(R.string.oldprice) + " " + Menu_price + " " + Currency);
        txtDescription.setText(Promote_Text);
      }else{
      txtAlert.setVisibility(View.VISIBLE);
      }
    }
  }
}
