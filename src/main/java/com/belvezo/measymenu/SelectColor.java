/*
 * Lets the user pick nine menu theme colors and previews them on buttons. On Save it stores them
 * in shared preferences, exports them as an XML theme file on external storage and relaunches the
 * app. onCreate loads any stored colors into the preview buttons. It then wires each button to
 * open a ColorPickerDialog whose callback recolors the matching previews and stages the value in
 * one shared SharedPreferences.Editor. Nothing is stored until Save commits that editor, and the
 * activity registers itself in Home.activityList on create and removes itself on destroy.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.belvezo.measymenu.ColorPickerDialog.OnColorChangedListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SelectColor extends Activity {
	/**
	 * Most recently opened picker; each click replaces it with a new dialog, so only the last one
	 * stays referenced.
	 */
	private ColorPickerDialog dialog;
	/**
	 * The activity itself, kept as a field so the anonymous click listeners can hand it to
	 * ColorPickerDialog without qualifying this.
	 */
	Context context = this;
	/**
	 * Nine preview buttons, each showing one color next to a related color, plus Save and Cancel;
	 * they are assigned in onCreate and are null before it runs.
	 */
	Button btnButtonColor, btnBackgroundColor, btnButtonTextColor,
			btnButtonPressedColor, btnCopyrightColor, btnTitleBackground,
			btnTitleTextColor, btnTextColor, btnSubTextColor,btnSave,btnCancel;

	/**
	 * Builds the screen in a fixed order: orientation and fullscreen flag, registration, view
	 * lookup, gray defaults, stored colors, then listeners. All listeners capture one editor, so
	 * every pick made in this activity instance builds up there until Save commits it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is inflated in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.selectcolor);

		// Reads a boolean lock flag from another package's shared preferences and makes the window
		// fullscreen when it is true. If that package is not installed, the exception is caught
		// and logged and the window keeps its normal flags.
		try {
			Context otherContext = createPackageContext(
					"com.belvezo.launcher", Context.CONTEXT_IGNORE_SECURITY);

			SharedPreferences mySharedPreferences = otherContext
					.getSharedPreferences("belvezo", Context.MODE_PRIVATE);

			boolean lockAdmin = mySharedPreferences.getBoolean("LockAdmin", false);
			Log.e("get", lockAdmin + "");
			if (lockAdmin) {
				this.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// Paired with the removal in onDestroy so the list does not keep a finished activity.
		Home.activityList.add(this);

		btnButtonColor = (Button) findViewById(R.id.btnButtonColor);
		btnBackgroundColor = (Button) findViewById(R.id.btnBackgroundColor);
		btnButtonTextColor = (Button) findViewById(R.id.btnButtonTextColor);
		btnButtonPressedColor = (Button) findViewById(R.id.btnButtonPressedColor);
		btnCopyrightColor = (Button) findViewById(R.id.btnCopyrightColor);
		btnTitleBackground = (Button) findViewById(R.id.btnTitleBackground);
		btnTitleTextColor = (Button) findViewById(R.id.btnTitleTextColor);
		btnTextColor = (Button) findViewById(R.id.btnTextColor);
		btnSubTextColor = (Button) findViewById(R.id.btnSubTextColor);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		// Gray is the fallback for every button; a stored color below replaces it only when its
		// key exists.
		btnButtonColor.setBackgroundColor(Color.GRAY);
		btnBackgroundColor.setBackgroundColor(Color.GRAY);
		btnButtonTextColor.setBackgroundColor(Color.GRAY);
		btnButtonPressedColor.setBackgroundColor(Color.GRAY);
		btnCopyrightColor.setBackgroundColor(Color.GRAY);
		btnTitleBackground.setBackgroundColor(Color.GRAY);
		btnTitleTextColor.setBackgroundColor(Color.GRAY);
		btnTextColor.setBackgroundColor(Color.GRAY);
		btnSubTextColor.setBackgroundColor(Color.GRAY);
		btnSave.setBackgroundColor(Color.GRAY);
		btnCancel.setBackgroundColor(Color.GRAY);

		// Colors are stored as ARGB ints under fixed keys, and Save reads the same keys back when
		// it builds the XML.
		SharedPreferences mysharedpref = getSharedPreferences("restaurant", Context.MODE_PRIVATE);

		// -1 is the 'not set' sentinel. Because -1 is 0xFFFFFFFF, opaque white, a stored white is
		// treated the same as a missing key and the gray default stays.
		int buttonColor = mysharedpref.getInt("ButtonColor", -1);

		// The button color fills both the button-color and button-text previews, so the text color
		// applied next is shown on top of it.
		if (buttonColor != -1) {
			btnButtonColor.setBackgroundColor(buttonColor);
			btnButtonTextColor.setBackgroundColor(buttonColor);
		}

		int buttonTextColor = mysharedpref.getInt("ButtonTextColor", -1);

		// Also applied to the pressed preview, so the pressed background and the text can be
		// judged together.
		if (buttonTextColor != -1) {
			btnButtonColor.setTextColor(buttonTextColor);
			btnButtonTextColor.setTextColor(buttonTextColor);
			btnButtonPressedColor.setTextColor(buttonTextColor);
		}

		int backgroundColor = mysharedpref.getInt("BackgroundColor", -1);

		if (backgroundColor != -1) {
			btnBackgroundColor.setBackgroundColor(backgroundColor);
			btnCopyrightColor.setBackgroundColor(backgroundColor);
		}

		int copyrightColor = mysharedpref.getInt("CopyrightColor", -1);

		if (copyrightColor != -1) {
			btnCopyrightColor.setTextColor(copyrightColor);
		}

		int buttonPressedColor = mysharedpref.getInt("ButtonPressedColor", -1);

		if (buttonPressedColor != -1) {
			btnButtonPressedColor.setBackgroundColor(buttonPressedColor);
		}

		int textColor = mysharedpref.getInt("TextColor", -1);

		if (textColor != -1) {
			btnTextColor.setTextColor(textColor);
		}

		int subtextColor = mysharedpref.getInt("SubTextColor", -1);

		if (subtextColor != -1) {
			btnSubTextColor.setTextColor(subtextColor);
		}

		int titleBackgroundColor = mysharedpref
				.getInt("TitleBackgroundColor", -1);

		// The title background and title text previews share both colors, like the button pair
		// above.
		if (titleBackgroundColor != -1) {
			btnTitleBackground.setBackgroundColor(titleBackgroundColor);
			btnTitleTextColor.setBackgroundColor(titleBackgroundColor);
		}
		
		int titleTextColor = mysharedpref
				.getInt("TitleTextColor", -1);

		if (titleTextColor != -1) {
			btnTitleBackground.setTextColor(titleTextColor);
			btnTitleTextColor.setTextColor(titleTextColor);
		}
		
		// One editor serves every listener; putInt only stages a value, and nothing reaches
		// storage until Save calls commit.
		final SharedPreferences.Editor editor = mysharedpref.edit();
		
		btnButtonColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The callback mirrors onCreate: a picked button color repaints both button
				// previews, just as a stored ButtonColor does on the next launch.
				dialog = new ColorPickerDialog(context, Color.BLACK,
						"Button Color", new OnColorChangedListener() {

							@Override
							public void colorChanged(int color) {
								
								btnButtonColor.setBackgroundColor(color);
								btnButtonTextColor.setBackgroundColor(color);
								
								// Staged only; leaving through Cancel drops it.
								editor.putInt("ButtonColor", color);
								
							}
						});

				dialog.show();

			}
		});

btnBackgroundColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog = new ColorPickerDialog(context, Color.BLACK,
						"Button Background Color", new OnColorChangedListener() {

							@Override
							public void colorChanged(int color) {
								
								btnBackgroundColor.setBackgroundColor(color);
								btnCopyrightColor.setBackgroundColor(color);

								editor.putInt("BackgroundColor", color);
								
							}
						});

				dialog.show();

			}
		});

btnButtonTextColor.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		
		dialog = new ColorPickerDialog(context, Color.BLACK,
				"Button Text Color", new OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						
						btnButtonTextColor.setTextColor(color);
						btnButtonColor.setTextColor(color);
						
						editor.putInt("ButtonTextColor", color);
					}
				});

		dialog.show();

	}
});

btnButtonPressedColor.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		
		dialog = new ColorPickerDialog(context, Color.BLACK,
				"Button Color", new OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						
						// Only the pressed preview's background changes; its text color comes from
						// ButtonTextColor.
						btnButtonPressedColor.setBackgroundColor(color);

						editor.putInt("ButtonPressedColor", color);
						
					}
				});

		dialog.show();

	}
});

btnCopyrightColor.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		
		dialog = new ColorPickerDialog(context, Color.BLACK,
				"Button Color", new OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						
						btnCopyrightColor.setTextColor(color);

						editor.putInt("CopyrightColor", color);
						
					}
				});

		dialog.show();

	}
});

btnTitleBackground.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		
		dialog = new ColorPickerDialog(context, Color.BLACK,
				"Button Color", new OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						
						btnTitleBackground.setBackgroundColor(color);
						btnTitleTextColor.setBackgroundColor(color);
						
						editor.putInt("TitleBackgroundColor", color);
						
					}
				});

		dialog.show();

	}
});

btnTitleTextColor.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		
		dialog = new ColorPickerDialog(context, Color.BLACK,
				"Button Color", new OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						
						btnTitleTextColor.setTextColor(color);
						btnTitleBackground.setTextColor(color);
						
						editor.putInt("TitleTextColor", color);						
					}
				});

		dialog.show();

	}
});

btnTextColor.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		
		dialog = new ColorPickerDialog(context, Color.BLACK,
				"Button Color", new OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						
						btnTextColor.setTextColor(color);
						
						editor.putInt("TextColor", color);
					}
				});

		dialog.show();

	}
});

btnSubTextColor.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		
		dialog = new ColorPickerDialog(context, Color.BLACK,
				"Button Color", new OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						
						btnSubTextColor.setTextColor(color);
						
						editor.putInt("SubTextColor", color);
					}
				});

		dialog.show();

	}
});

btnSave.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		
		// Commit has to come first, because the XML below reads every color back from the
		// preferences, and uncommitted picks would not be visible there.
		editor.commit();
		
		// Builds the theme in memory as NewDataSet with one Table per color, each holding a name
		// and the color as a signed decimal int. For example, a black background gives a Table
		// named BackgroundColor with color -16777216, which is 0xFF000000 read as a signed int. A
		// key that was never set is written as -1.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer);
			// Declares UTF-8 encoding and standalone="yes" in the XML prolog.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "NewDataSet");

			// 1 - Background Color
			serializer.startTag("", "Table");
			serializer.startTag("", "name");
			serializer.text("BackgroundColor");
			serializer.endTag("", "name");

			serializer.startTag("", "color");
			serializer.text(mysharedpref.getInt("BackgroundColor", -1) + "");
			serializer.endTag("", "color");

			serializer.endTag("", "Table");

			// 2 - Button Color
			serializer.startTag("", "Table");
			serializer.startTag("", "name");
			serializer.text("ButtonColor");
			serializer.endTag("", "name");

			serializer.startTag("", "color");
			serializer.text(mysharedpref.getInt("ButtonColor", -1) + "");
			serializer.endTag("", "color");

			serializer.endTag("", "Table");

			// 3 - Button Text Color
			serializer.startTag("", "Table");
			serializer.startTag("", "name");
			serializer.text("ButtonTextColor");
			serializer.endTag("", "name");

			serializer.startTag("", "color");
			serializer.text(mysharedpref.getInt("ButtonTextColor", -1) + "");
			serializer.endTag("", "color");

			serializer.endTag("", "Table");

			// 4 - ButtonPressedColor Color
			serializer.startTag("", "Table");
			serializer.startTag("", "name");
			serializer.text("ButtonPressedColor");
			serializer.endTag("", "name");

			serializer.startTag("", "color");
			serializer.text(mysharedpref.getInt("ButtonPressedColor", -1) + "");
			serializer.endTag("", "color");

			serializer.endTag("", "Table");

			// 5 - TextColor
			serializer.startTag("", "Table");
			serializer.startTag("", "name");
			serializer.text("TextColor");
			serializer.endTag("", "name");

			serializer.startTag("", "color");
			serializer.text(mysharedpref.getInt("TextColor", -1) + "");
			serializer.endTag("", "color");

			serializer.endTag("", "Table");

			// 6 - TitleBackgroundColor Color
			serializer.startTag("", "Table");
			serializer.startTag("", "name");
			serializer.text("TitleBackgroundColor");
			serializer.endTag("", "name");

			serializer.startTag("", "color");
			serializer
					.text(mysharedpref.getInt("TitleBackgroundColor", -1) + "");
			serializer.endTag("", "color");

			serializer.endTag("", "Table");

			// 7 - TitleTextColor Color
			serializer.startTag("", "Table");
			serializer.startTag("", "name");
			serializer.text("TitleTextColor");
			serializer.endTag("", "name");

			serializer.startTag("", "color");
			serializer.text(mysharedpref.getInt("TitleTextColor", -1) + "");
			serializer.endTag("", "color");

			serializer.endTag("", "Table");

			// 8 - CopyrightColor Color
			serializer.startTag("", "Table");
			serializer.startTag("", "name");
			serializer.text("CopyrightColor");
			serializer.endTag("", "name");

			serializer.startTag("", "color");
			serializer.text(mysharedpref.getInt("CopyrightColor", -1) + "");
			serializer.endTag("", "color");

			serializer.endTag("", "Table");

			// 9 - SubTextColor Color
			serializer.startTag("", "Table");
			serializer.startTag("", "name");
			serializer.text("SubTextColor");
			serializer.endTag("", "name");

			serializer.startTag("", "color");
			serializer.text(mysharedpref.getInt("SubTextColor", -1) + "");
			serializer.endTag("", "color");

			serializer.endTag("", "Table");

			serializer.endTag("", "NewDataSet");
			// Ending the document flushes the serializer into writer, so writer.toString() below
			// holds the complete text.
			serializer.endDocument();

			// Save To XML File
			Write("theme.xml", writer.toString());

			// Relaunches this app's launcher activity. FLAG_ACTIVITY_CLEAR_TOP finishes the
			// activities above it, this one included, when it is already in the task. If the
			// package has no launch intent, i is null and the resulting exception lands in the
			// catch below.
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		} catch (Exception e) {
			// Any failure in serialization or relaunch is only logged; the preferences were
			// committed first, so the picked colors survive even if the file or the restart fails.
			Log.e("get", e.getMessage());
		}

	}
});

btnCancel.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		// Finishing without a commit discards every color picked here; the next onCreate shows the
		// previously saved values.
		SelectColor.this.finish();
		
	}
});
	}

	/**
	 * Writes txt to filename in a restaurant/Theme folder on external storage, replacing any
	 * existing file of that name. Returns true only when the write and both closes complete; the
	 * writer uses the platform default charset.
	 */
	public boolean Write(String filename, String txt) {
		boolean result = false;
		OutputStream os;
		try {
			String rootPath = Environment.getExternalStorageDirectory() + "/restaurant/Theme/";
			File rootDir = new File(rootPath);
				  // If the folders cannot be created, opening the stream below throws
				  // FileNotFoundException, which is logged and leaves result false.
				  if(!rootDir.exists()){
				  rootDir.mkdirs();
				  }
			File file = new File(rootPath, filename);
			os = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.write(txt);
			// Closing the writer flushes its buffered characters into os and also closes os, so
			// the following close has no further effect.
			osw.close();
			os.close();
			result = true;
		} catch (FileNotFoundException e) {
			Log.e("get", e.getMessage());
		} catch (IOException e) {
			Log.e("get", e.getMessage());
		}
		return result;

	}

	@Override
	protected void onDestroy() {
		// Removes the entry added in onCreate before the superclass tears the activity down.
		Home.activityList.remove(this);
		super.onDestroy();
	}
}
