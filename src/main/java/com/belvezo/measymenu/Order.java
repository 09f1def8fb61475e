/*
 * An immutable order line. The id arrives as text and is parsed once in the constructor, which
 * throws NumberFormatException on non-numeric text, so getId itself never fails.
 */
package com.belvezo.measymenu;

/**
 * One line of the table's order as the server lists it.
 */
public class Order {
	private int id;
	private int menuId;
	private String name;
	private double price;
	private int count;
	private int status;

	public Order(String id, int menuId, String name, double price, int count, int status) {
		this.id = Integer.parseInt(id);
		this.menuId = menuId;
		this.name = name;
		this.price = price;
		this.count = count;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public int getQuantity() {
		return count;
	}

	public int getStatus() {
		return status;
	}
}
