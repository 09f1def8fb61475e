/*
 * Holds one language record; toString shows only id and name.
 */
package com.belvezo.models;

public class Language {
	
	public String id;
	public String name;
    public String abbreviation;
    
	@Override
	public String toString() {
				
		return this.id+" "+this.name;
	}	

}
