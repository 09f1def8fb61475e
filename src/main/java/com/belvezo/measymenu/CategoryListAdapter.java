/*
 * Adapts Category's two parallel static lists into grid cells and reads them on every call, so
 * both lists must be filled before the grid is shown and must stay the same length.
 */
package com.belvezo.measymenu;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid cells over Category's static Category_name and Category_image lists.
 */
public class CategoryListAdapter extends BaseAdapter {
	private Context context;

	public CategoryListAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return Category.Category_name.size();
	}

	public Object getItem(int position) {
		return Category.Category_name.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh cell and decodes the picture from disk on every call, ignoring convertView.
	 * A missing file gives a null bitmap and an empty image. For an image entry of
	 * upload/images/a.png, the path read is <external storage>/restaurant/a.png.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.category_grid_item, parent, false);
		((TextView) view.findViewById(R.id.txtText)).setText(Category.Category_name
				.get(position));
		// The synced picture lives under "restaurant" instead of the server's upload folder.
		String path = Environment.getExternalStorageDirectory() + "/"
				+ Category.Category_image.get(position);
		((ImageView) view.findViewById(R.id.imgThumb)).setImageBitmap(BitmapFactory
				.decodeFile(path.replace("upload/images", "restaurant")));
		return view;
	}
}
