/*
 * Renders search results as rows of name and "price currency". A row whose item path, with
 * "upload/images" changed to "restaurant", points to an existing file gets a 100x50 thumbnail
 * decoded on a background task and set once ready. MyListener reads the quantity typed in the
 * matching field of the static txtList and adds it to the order table through DBHelper, raising an
 * existing row or inserting a new one.
 */
package com.belvezo.measymenu;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvezo.models.Menu;

import java.io.File;
import java.util.ArrayList;

public class SearchMenuAdapter extends ArrayAdapter<Menu>{
	private ArrayList<Menu> list;
	private Context context;
	private String Currency;	   
	ViewHolder viewHolder;
	static DBHelper dbhelper;
	private ImageView buyImg;
	public static ArrayList<EditText> txtList = new ArrayList<EditText>();
	
	public SearchMenuAdapter(Context context, int textViewResourceId,
			ArrayList<Menu> objects,String currency) {
		super(context, textViewResourceId, objects);
		this.context=context;
		this.list=objects;
		this.Currency=currency;
	}
	 
	private static class ViewHolder{
		protected TextView tv_name;
		protected TextView tv_price;
		protected ImageView image;
	}
	
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so the holder set
			// as tag is never read back and each image task owns its own view.
			View view = LayoutInflater.from(context).inflate(R.layout.menu_list_item, parent, false);
		    viewHolder=new ViewHolder();
		    dbhelper=new DBHelper(context);
		    viewHolder.tv_name=(TextView)view.findViewById(R.id.txtText);
			viewHolder.tv_price=(TextView)view.findViewById(R.id.txtSubText);
			 viewHolder.image = (ImageView)view.findViewById(R.id.imgThumb);	
			ImageView image = (ImageView)view.findViewById(R.id.imgThumb);
			
			viewHolder.tv_name.setText(list.get(position).name);	
			viewHolder.tv_price.setText(list.get(position).price + " "+ Currency);
			view.setTag(viewHolder);
			
			// replace changes every occurrence, e.g. ".../upload/images/a.jpg" becomes
			// ".../restaurant/a.jpg"; with no match the path is checked unchanged.
			File imgFile = new File(list.get(position).getpath().replace("upload/images","restaurant")); 
		    if (imgFile.exists()) { 
		    	String absolutepath = imgFile.getAbsolutePath();
		    	new ImageDownloadTask().execute(absolutepath,image);
		    }
			
			return view;
		}
		/*
		 * Load a thumbnail of a local image file*/
	   private Bitmap getUrlimg(String url)
	    {
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	Bitmap bitmap=BitmapFactory.decodeFile(url, options);    	
	    	// extractThumbnail scales and centre-crops to 100 by 50.
	    	Bitmap tgbmp =  ThumbnailUtils.extractThumbnail(bitmap, 100, 50); 
				    	
	    	return tgbmp;
	    }
		/**
		 * Expects params[0] to be the file path and params[1] the target ImageView.
		 */
		private class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap> {
			private ImageView imageView = null;
			@Override
			protected Bitmap doInBackground(Object... params) {
				Bitmap bmp = null;
				Log.d("tips", "asdfasdfasdf");
				this.imageView = (ImageView) params[1];
				try {					
					String url = (String) params[0];
					BitmapFactory.Options options = new BitmapFactory.Options();
			    	Bitmap bitmap=BitmapFactory.decodeFile(url, options);    	
			    	bmp = ThumbnailUtils.extractThumbnail(bitmap, 100, 50); 
					return bmp;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bmp;
			}

			@Override
		    protected void onPostExecute(Bitmap result) {
				 // result stays null when decoding threw, and the view then gets a null bitmap.
				 imageView.setImageBitmap(result);
		    }
		}
		private class MyListener implements View.OnClickListener {
			int mPosition;

			public MyListener(int inPosition) {
				mPosition = inPosition;
			}

			@Override
			public void onClick(View v) {
				String buf;
				Integer oTemp;
				int temp;
				buf = txtList.get(mPosition).getText().toString();
				// Empty or non-numeric text throws NumberFormatException here, which is not
				// caught.
				oTemp = Integer.parseInt(buf);
				temp = oTemp;
				int id=v.getId();
				Log.e("get", ""+id);
				boolean isExist;
				try{
					dbhelper.openDataBase();
				}catch(SQLException sqle){
					throw sqle;
				}
				// Only a positive quantity changes the table; zero or less just rewrites the
				// field.
				if (temp > 0){
					isExist = dbhelper.isDataExist(Integer.parseInt(list.get(mPosition).id));
					
					if(isExist){
						ArrayList<Object> qArr = dbhelper.getDataByMenuId(Integer.parseInt(list.get(mPosition).id));
						if(qArr!=null){	
							// Index 2 of the stored row is its quantity; e.g. stored 2, entered 3
							// and price 4.5 give quantity 5 and total 22.5.
							int iTemp = Integer.parseInt(qArr.get(2).toString());
							Log.e("get", iTemp+"");
							double price = Double.parseDouble(list.get(mPosition).price);
							dbhelper.updateData(Integer.parseInt(list.get(mPosition).id), (temp+iTemp), ((temp+iTemp)*price));
						}
	
					}else {
						dbhelper.addData(Integer.parseInt(list.get(mPosition).id), list.get(mPosition).name, temp, Double.parseDouble(list.get(mPosition).price), 0);
					}
				
					// The returned total is discarded.
					dbhelper.getTotalQuantity(); //Get total quantity from database
	
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					buyImg = new ImageView(context);
					buyImg.setImageResource(R.drawable.sign);
				}
				// Closes on every path, since the database is opened before the quantity check.
				dbhelper.close();
				// Writes back the parsed number, so input such as "007" is shown as "7".
				txtList.get(mPosition).setText(temp + "");
				

			}
	}
}
