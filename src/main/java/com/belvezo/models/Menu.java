/*
 * Holds one menu item's fields as strings, including its category and price. getpath resolves the
 * image under the external storage root.
 */
package com.belvezo.models;

import android.os.Environment;

public class Menu {
	public String id;
	public String cate_id;
	public String server_for;
	public String res_id;
	public String name;
	public String image;
	public String price ;
	public String des ;
	public String default_menu_id ;
	public String is_enable;

	@Override
	public String toString() {
		
		return this.id+" "+this.image;
	}
	
	 public String getpath() {
		 
		    final String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The path is built the same way as for a category, with the image field appended
			// after a slash.
			return dir+"/"+this.image;
		}
}
