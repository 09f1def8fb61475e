/*
 * Binds Menu items to list rows that show a name, a price with the currency, and a thumbnail
 * loaded off the UI thread. getView inflates each row, applies text colors from the "restaurant"
 * preferences, and starts an ImageDownloadTask that decodes, crops and rounds the local image
 * file. Tapping a thumbnail rebuilds ItemList's shared id and name lists and opens
 * MyMenuDetailContainer at that row's position.
 */
package com.belvezo.measymenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvezo.models.Menu;

import java.io.File;
import java.util.ArrayList;

/**
 * This Class is a ArrayAdapter ListView Display with thumbnail Images, Names
 * and prices
 */
public class MenuAdapter extends ArrayAdapter<Menu> {
	private ArrayList<Menu> list;
	private Context context;
	static DBHelper dbhelper;
	private String Currency;
	ViewHolder viewHolder;
	private ImageView buyImg;
	private Activity activity;
	TextView txtText, txtSubText;

	/**
	 * objects is kept by reference as list, so rows read the caller's ArrayList; txtText and
	 * txtSubText are looked up in the activity's layout, not in a row.
	 */
	public MenuAdapter(Context context, int textViewResourceId,
			ArrayList<Menu> objects,String currency, Activity ac) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.list = objects;
		this.Currency=currency;
		this.activity = ac;
		txtText = (TextView) activity.findViewById(R.id.txtText);
		txtSubText = (TextView) activity.findViewById(R.id.txtSubText);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call inflates a new row and builds a new
		// ViewHolder, which replaces the shared viewHolder field.
		View view = LayoutInflater.from(context).inflate(
				R.layout.menu_list_item, parent, false);
		viewHolder = new ViewHolder();

		dbhelper = new DBHelper(context);
		
		viewHolder.tv_name = (TextView) view.findViewById(R.id.txtText);
		viewHolder.tv_price = (TextView) view.findViewById(R.id.txtSubText);
		viewHolder.image = (ImageView) view.findViewById(R.id.imgThumb);
		ImageView imageView = (ImageView) view.findViewById(R.id.imgThumb);
		SharedPreferences mysharedpref = activity.getSharedPreferences(
				"restaurant", Context.MODE_PRIVATE);
		// A stored value of -1 is treated the same as no stored color, and the layout's color is
		// kept.
		int textColor = mysharedpref.getInt("TextColor", -1);
		int subTextColor = mysharedpref.getInt("SubTextColor", -1);
		if (textColor != -1) {
			viewHolder.tv_name.setTextColor(textColor);
		}
		if (subTextColor != -1) {
			viewHolder.tv_price.setTextColor(subTextColor);
		}
		viewHolder.tv_name.setText(list.get(position).name);
		viewHolder.tv_price.setText((list.get(position).price) + " " + (Currency));
		viewHolder.image.setOnClickListener(new MyListener(position));

		view.setTag(viewHolder);
		// Image paths are remapped to the local folder; for example "/sdcard/upload/images/a.jpg"
		// becomes "/sdcard/restaurant/a.jpg". A row whose file does not exist keeps the layout's
		// image.
		final File imgFile = new File(list.get(position).getpath().replace("upload/images",
				"restaurant"));

		if (imgFile.exists()) {
			String absolutepath = imgFile.getAbsolutePath();
			ImageDownloadTask loader = new ImageDownloadTask();
			loader.execute(absolutepath, imageView);
		}
		return view;
	}

	private class MyListener implements View.OnClickListener {

		int mPosition;

		public MyListener(int inPosition) {
			mPosition = inPosition;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Log.e("get", id + "");
			// Every row's thumbnail has the id R.id.imgThumb, so comparing against the most
			// recently built viewHolder matches a tap on any row.
			if (v.getId() == viewHolder.image.getId()) {
				Intent iMenuList = null;
				iMenuList = new Intent(context, MyMenuDetailContainer.class);
				iMenuList.putExtra("position", mPosition);
				
				// Both lists are cleared and refilled from ItemList.list_menu in the same order,
				// so index i names the same item in each list, and the detail pager relies on
				// that.
				ItemList.Menu_String.clear();
				ItemList.Menu_Name.clear();
				for(int i=0;i<ItemList.list_menu.size();i++){
					ItemList.Menu_String.add(ItemList.list_menu.get(i).id+"");
					ItemList.Menu_Name.add(ItemList.list_menu.get(i).name+"  "+ItemList.list_menu.get(i).price+ItemList.Currency);
				}
				iMenuList.putStringArrayListExtra("Menu_String", ItemList.Menu_String);
				iMenuList.putStringArrayListExtra("Menu_Name", ItemList.Menu_Name);
				
				iMenuList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(iMenuList);
				activity.overridePendingTransition(R.anim.animation_enter,
						R.anim.animation_leave);
			}
		}
	}

	private Bitmap getUrlimg(String url) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeFile(url, options);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 50);
		return bitmap;
	}

	/**
	 * Draws an anti-aliased rounded rectangle, then draws the source with SRC_IN so that only
	 * pixels inside that shape remain. The radii are roundPx across and roundPx + 10 down, for
	 * example 30 and 40 for the call below.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int color = 0xff424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx + 10, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	private class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap> {
		private ImageView imageView = null;

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bmp = null;
			Log.d("tips", "asdfasdfasdf");
			imageView = (ImageView) params[1];
			try {
				final String url = (String) params[0];
				BitmapFactory.Options options = new BitmapFactory.Options();
				bmp = BitmapFactory.decodeFile(url, options);
				bmp = ThumbnailUtils.extractThumbnail(bmp, 100, 50);
				bmp = getRoundedCornerBitmap(bmp, 30);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread with whatever doInBackground returned, including null.
			imageView.setImageBitmap(result);
		}
	}

	private static class ViewHolder {
		protected TextView tv_name;
		protected TextView tv_price;
		protected ImageView image;
	}

}
