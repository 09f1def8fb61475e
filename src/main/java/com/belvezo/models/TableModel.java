/*
 * Holds one table or room, with its id and display name.
 */
package com.belvezo.models;

public class TableModel {
	
public String room_id;
public String room_name;
 
}
