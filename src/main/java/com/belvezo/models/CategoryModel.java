/*
 * Holds one category record as strings. getpath places the image value under the external storage
 * root.
 */
package com.belvezo.models;

import android.os.Environment;

public class CategoryModel {
	
	 public String id;
	 public String name;
	 public String image;
	 public String language_id;
	 
	 @Override
	public String toString() {
				
		return this.id+" "+this.name+" "+this.image;
	}
	 
	 
	 public String getpath() {
		 
		    final String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The image field is appended as-is after a slash, so it must be relative, for example
			// "img/a.png".
			return dir+"/"+this.image;
		}
	 
}
