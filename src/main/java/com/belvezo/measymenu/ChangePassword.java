/*
 * Lets the user replace the admin password kept under "Password" in the "restaurant" preferences,
 * on a screen coloured from that same store. onCreate reads a fullscreen switch from another
 * package's preferences and snapshots the current password into oldPassword. It then binds the
 * views, applies any stored colours and wires the buttons. Save checks the old password against
 * the snapshot and the new one against its confirmation before committing and closing, while
 * Cancel and Back just close. The stored language is reapplied to the resources whenever the
 * configuration changes or state is saved.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class ChangePassword extends Activity {
	
	Button btnSave, btnCancel;
	EditText txtOldPassword, txtNewPassword, txtConfirmPassword;
	RelativeLayout lytTitlebar;
	ImageButton imgNavBack;
	TextView txtTitle, tvOldPassword, tvNewPassword, tvConfirmPassword;
	/**
	 * Read once in onCreate and never refreshed; a successful save finishes the activity, so a
	 * stale snapshot is never compared against.
	 */
	String oldPassword;
	LinearLayout backgroundLayout;
	 /**
	  * Language code from the "Abbreviation" preference, overwritten each time the locale is
	  * reapplied.
	  */
	 String Abbreviation = "";
	 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		try {
			// Go fullscreen when the launcher app has admin lock enabled
			Context con = createPackageContext("com.belvezo.launcher",Context.CONTEXT_IGNORE_SECURITY);
			 SharedPreferences mysharedpref =con.getSharedPreferences("belvezo", 3);
			 boolean lockAdmin = mysharedpref.getBoolean("LockAdmin", false);
			 Log.e("get", lockAdmin+"");
			 
			 if(lockAdmin)
			 {
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			 }
		} catch (NameNotFoundException e1) {
			// When the launcher package is not installed, createPackageContext throws, and the
			// window simply stays non-fullscreen while the rest of onCreate continues.
			e1.printStackTrace();
		}
		 SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
		 // Falls back to "admin" when no password was ever saved, so the first change must enter
		 // that value as the old password.
		 oldPassword = mysharedpref.getString("Password", "admin");
		 
		// The views only exist after the layout is inflated, so every findViewById below must
		// follow this call.
		setContentView(R.layout.changepassword);
		imgNavBack = (ImageButton) findViewById(R.id.imgNavBack);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		txtOldPassword = (EditText) findViewById(R.id.txtOldPassword);
		txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
		lytTitlebar = (RelativeLayout) findViewById(R.id.lytTitlebar);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		tvOldPassword = (TextView) findViewById(R.id.tvOldPassword);
		tvNewPassword = (TextView) findViewById(R.id.tvNewPassword);
		tvConfirmPassword = (TextView) findViewById(R.id.tvConfirmPassword);
		
		// Color.WHITE is the int -1 (0xFFFFFFFF), so when a key is missing the check skips it and
		// the colour from the layout stays. A stored white is skipped the same way.
		int textColor = mysharedpref.getInt("TextColor", Color.WHITE);
		if(textColor != -1)
		{
			tvOldPassword.setTextColor(textColor);
			tvNewPassword.setTextColor(textColor);
			tvConfirmPassword.setTextColor(textColor);
		}
		backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);
		int titleBackgroundColor = mysharedpref.getInt("TitleBackgroundColor", Color.WHITE);
		if(titleBackgroundColor !=-1)
		{
			lytTitlebar.setBackgroundColor(titleBackgroundColor);
			imgNavBack.setBackgroundColor(titleBackgroundColor);
		}
		int titleTextColor = mysharedpref.getInt("TitleTextColor", Color.WHITE);
		if(titleTextColor != -1)
		{
			txtTitle.setTextColor(titleTextColor);
		}
		int backgroundColor = mysharedpref.getInt("BackgroundColor", Color.WHITE);
		if(backgroundColor != -1)
		{
			backgroundLayout.setBackgroundColor(backgroundColor);
		}
		// Declared final so the anonymous touch listeners below can capture it and restore it on
		// release.
		final int buttonColor = mysharedpref.getInt("ButtonColor", Color.WHITE);
		if(buttonColor != -1)
		{
			btnSave.setBackgroundColor(buttonColor);
			btnCancel.setBackgroundColor(buttonColor);
		}
		int buttonTextColor = mysharedpref.getInt("ButtonTextColor", Color.WHITE);
		if(buttonTextColor != -1)
		{
			btnSave.setTextColor(buttonTextColor);
			btnCancel.setTextColor(buttonTextColor);
		}
		final int buttonPressedColor = mysharedpref.getInt("ButtonPressedColor", Color.WHITE);
		if(buttonPressedColor != -1)
		{
			// Swaps to the pressed colour on ACTION_DOWN and back on ACTION_UP. Returning false
			// leaves the event unconsumed, so the click listener still receives the tap.
			btnSave.setOnTouchListener(new View.OnTouchListener() {  
			
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN)
							{
								 v.setBackgroundColor(buttonPressedColor);
							}
							else if (event.getAction() == MotionEvent.ACTION_UP)
							{
								 v.setBackgroundColor(buttonColor);
							}
							return false;
						} 
			});
			btnCancel.setOnTouchListener(new View.OnTouchListener() {  
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						 v.setBackgroundColor(buttonPressedColor);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						 v.setBackgroundColor(buttonColor);
					}
					return false;
				}
			});
		}
		// Cancel and the title-bar back button behave identically: overridePendingTransition,
		// called right after finish, sets the left-to-right slide used for closing.
		btnCancel.setOnClickListener(new OnClickListener() 
		{
			 @Override
			 public void onClick(View arg0)
			 {
				 	finish();
					overridePendingTransition(R.anim.animation_lefttoright_enter, R.anim.animation_lefttoright_leave);
			 }
		 });
		
		imgNavBack.setOnClickListener(new OnClickListener() 
		{
			 @Override
			 public void onClick(View arg0)
			 {
				 finish();
				 overridePendingTransition(R.anim.animation_lefttoright_enter, R.anim.animation_lefttoright_leave);
			 }
		 });
		
		btnSave.setOnClickListener(new OnClickListener() 
		{
			 @Override
			 public void onClick(View arg0)
			 {
				// An exact, case-sensitive string comparison against the snapshot taken in
				// onCreate.
				if(txtOldPassword.getText().toString().equals(oldPassword))
				{
					// Only equality is checked, so an empty new password with an empty
					// confirmation passes and is saved.
					if(txtNewPassword.getText().toString().equals(txtConfirmPassword.getText().toString()))
					{
						SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mysharedpref.edit();
						editor.putString("Password", txtNewPassword.getText().toString());
		          		// commit writes synchronously, so the new password is persisted before the
		          		// toast appears and the screen closes.
		          		editor.commit();
		          		Toast.makeText(ChangePassword.this, R.string.savesuccessful, Toast.LENGTH_SHORT).show();
		          		finish();
		          		overridePendingTransition(R.anim.animation_lefttoright_enter, R.anim.animation_lefttoright_leave);
		          	}else Toast.makeText(ChangePassword.this, R.string.passwordnotmatch, Toast.LENGTH_SHORT).show();
				}
				else Toast.makeText(ChangePassword.this, R.string.wrongpassword, Toast.LENGTH_SHORT).show();
			 }
		 });
		
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig); 

		// Both orientations run the same steps. They reread "Abbreviation" (default "en"), make it
		// the JVM default Locale and push it into the resource configuration, so strings resolve
		// in the stored language after a rotation.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
			Abbreviation = mysharedpref.getString("Abbreviation", "en");	        		
			final Locale localeDefult = new Locale(Abbreviation);	       	
	      	Locale.setDefault(localeDefult);
	
	      	Configuration config = new Configuration();
	      	config.locale = localeDefult;
            getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
				
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{	
			SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
	    	Abbreviation = mysharedpref.getString("Abbreviation", "en");	        		
	    	final Locale localeDefult = new Locale(Abbreviation);	       	
	    	Locale.setDefault(localeDefult);
	
	    	Configuration config = new Configuration();
	    	config.locale = localeDefult;
	        getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());     
		}
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	   
		// The stored language is reapplied to the default Locale and the resources before super
		// saves the instance state.
		SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);
        
		Abbreviation = mysharedpref.getString("Abbreviation", "en");
		final Locale localeDefult = new Locale(Abbreviation);
        Locale.setDefault(localeDefult);
 
        Configuration config = new Configuration();
        config.locale = localeDefult;
        getResources()
                .updateConfiguration(config, getResources().getDisplayMetrics());
        super.onSaveInstanceState(outState);
	}

}
