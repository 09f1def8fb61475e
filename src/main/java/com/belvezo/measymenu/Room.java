/*
 * A table with a text id and a name; getId parses the id on every call and throws on non-numeric
 * text.
 */
package com.belvezo.measymenu;

/**
 * A table of the restaurant as table.xml lists it.
 */
public class Room {
	private String id;
	private String name;

	public Room(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public Room(Room other) {
		this(other.id, other.name);
	}

	public int getId() {
		return Integer.parseInt(id);
	}

	public String getName() {
		return name;
	}
}
