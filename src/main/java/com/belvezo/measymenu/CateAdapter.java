/*
 * Shows each CategoryModel in a grid cell with its name and a thumbnail read from a local image
 * file. getView inflates the cell and fills in the name. It then turns the model's path into a
 * local file path, and if that file exists it starts an ImageDownloadTask. The task decodes and
 * crops the image to 100x50 on a worker thread, then sets it on that cell's ImageView on the UI
 * thread.
 */
package com.belvezo.measymenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvezo.models.CategoryModel;

import java.io.File;
import java.util.ArrayList;

public class CateAdapter extends ArrayAdapter<CategoryModel> {

	private Context context;
	/**
	 * The same list object handed to the superclass, so getView reads each row's data from it by
	 * position.
	 */
	private ArrayList<CategoryModel> list;
	private String imagePath = "";

	public CateAdapter(Context context, int textViewResourceId,
			ArrayList<CategoryModel> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.list = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// A fresh category_grid_item is inflated on every call, so each row gets its own holder
		// and ImageView, and no task can write into another row's view.
		convertView = inflater.inflate(R.layout.category_grid_item,
				parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tv_name = (TextView) convertView.findViewById(R.id.txtText);
		holder.image = (ImageView) convertView.findViewById(R.id.imgThumb);
		// The same view as holder.image, held in a final local so it can be handed to the
		// background task.
		final ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imgThumb);
		convertView.setTag(holder);
		holder.tv_name.setText(list.get(position).name);

			// Local copy of the image lives under "restaurant" instead of the server's upload folder
			File imgFile = new File(list.get(position).getpath().replace("upload/images","restaurant"));

			// When the local file is missing, no task starts and the ImageView keeps whatever the
			// layout gives it.
			if (imgFile.exists()) {
				String filePath = imgFile.getAbsolutePath();
				new ImageDownloadTask().execute(new Object[] { filePath,
						imageView });
			}
		return (convertView);
	}

	private static class ViewHolder {

		protected TextView tv_name;

		protected ImageView image;
	}

	private void loadImage(ImageView image, String imgPath) {
	}

	private Bitmap getUrlimg(String strUrl) {
		Bitmap bmp = null;
		int width = 100;
		int height = 50;
		BitmapFactory.Options options = new BitmapFactory.Options();
		bmp = BitmapFactory.decodeFile(strUrl,options);
		bmp = ThumbnailUtils.extractThumbnail(bmp, width, height);
		return bmp;
	}

	private class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap> {

		private ImageView imageView = null;

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bmp = null;
			// Kept in a field so onPostExecute, which runs on the UI thread, knows which view gets
			// the bitmap.
			imageView = (ImageView) params[1];
			try {
				String url = (String) params[0];
				BitmapFactory.Options options = new BitmapFactory.Options();
				bmp = BitmapFactory.decodeFile(url,options);
				int width = 100;
				int height = 50;
				// extractThumbnail scales and center-crops to exactly 100x50, whatever the
				// source's aspect ratio.
				bmp = ThumbnailUtils.extractThumbnail(bmp, width, height);
			} catch (Exception e) {
				// Any exception is only logged; whatever bmp holds at that moment, possibly null,
				// is returned.
				e.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			imageView.setImageBitmap(result);
		}
	}
}
