/*
 * Static loaders that read XML exports through XMLParser, parse them to DOM and map each Table
 * element to a model appended to the caller's list. Menus come from menu_<category id>.xml,
 * categories from category.xml or category_<abbreviation>.xml, rooms and languages from their own
 * files, theme colours from theme.xml, and currency and tax from setting.xml. The list loaders
 * only append and never clear, so reusing a list without clearing it repeats entries. The
 * cross-category search takes its ids from the static Category.list_cate, which must be filled
 * first; the price sort reorders a list that is already loaded.
 */
package com.belvezo.measymenu;

import com.belvezo.models.CategoryModel;
import com.belvezo.models.Language;
import com.belvezo.models.Menu;
import com.belvezo.models.TableModel;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppDAO {
	
	/**
	 * Reads theme.xml and turns each Table row into a Menu holding its name and, in des, its color
	 * value; an exception during the row loop is printed, and rows added before it remain.
	 */
	public static void parseXMLStyle(ArrayList<com.belvezo.models.Menu> list_menu) {
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlTheme("theme.xml");

		Document doc = parser.getDomElement(xml); 
		NodeList nl;
		nl = doc.getElementsByTagName("Table");
		
		try {
			for (int i = 0; i < nl.getLength(); i++) {
				com.belvezo.models.Menu menu = new com.belvezo.models.Menu();
				Element e = (Element) nl.item(i);
				menu.name = parser.getValue(e, "name");
				menu.des = parser.getValue(e, "color");
				
				list_menu.add(menu);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Appends one TableModel per room row with only Room_ID and Room_Name; unlike the style loader
	 * it has no catch, so a row failure reaches the caller.
	 */
	public static void parseXMLTable(ArrayList<TableModel> list_table) {
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromSdcard("table.xml");

		Document doc = parser.getDomElement(xml); 
		NodeList nl;
		nl = doc.getElementsByTagName("Table");
		
		for (int i = 0; i < nl.getLength(); i++) {
			TableModel table = new TableModel();
			Element e = (Element) nl.item(i);
			table.room_id = parser.getValue(e, "Room_ID");
			table.room_name = parser.getValue(e, "Room_Name");

			list_table.add(table);
		}
	}
	
	public static void parseXMLMenu(ArrayList<com.belvezo.models.Menu> list_menu, String CategoryId) {
		XMLParser parser = new XMLParser();
		// The file name embeds the category id, e.g. id 3 reads menu_3.xml.
		String xml = parser.getXmlFromSdcard("menu_" + CategoryId + ".xml");

		Document doc = parser.getDomElement(xml); 
		NodeList nl;
		nl = doc.getElementsByTagName("Table");
		
		for (int i = 0; i < nl.getLength(); i++) {
			com.belvezo.models.Menu menu = new com.belvezo.models.Menu();
			Element e = (Element) nl.item(i);
			menu.cate_id = parser.getValue(e, "Category_ID");
			menu.id = parser.getValue(e, "Menu_ID");
			menu.default_menu_id =  parser.getValue(e, "Default_Menu_ID");
			// The display name joins the default menu number and the name: Default_Menu_ID 7 and
			// Menu_name Soup give "No.7 . Soup".
			menu.name = "No." + menu.default_menu_id + (" . ")  +  parser.getValue(e, "Menu_name");
			menu.price = parser.getValue(e, "Price");
			menu.server_for = parser.getValue(e, "Serve_for");
			menu.image = parser.getValue(e, "Menu_image");
			menu.des = parser.getValue(e, "Description");
			menu.res_id = parser.getValue(e, "Restaurant_ID");
			menu.is_enable = parser.getValue(e, "Enable");
			
			list_menu.add(menu);
		}
	}

	/**
	 * Sorts list_menu in place, highest price first, comparing Price strings as doubles. A null or non-numeric
	 * price throws NumberFormatException out of this method.
	 */
	public static void parseXMLMenuFilterByPrice( ArrayList<com.belvezo.models.Menu> list_menu) {
		for(int i=0; i< list_menu.size();i++){
			com.belvezo.models.Menu menu1 = list_menu.get(i);
			for(int j=0; j< list_menu.size();j++){
				com.belvezo.models.Menu menu2 = list_menu.get(j);
				
				if(Double.parseDouble(menu2.price)< Double.parseDouble(menu1.price))
				{
					list_menu.set(i,menu2);
					list_menu.set(j,menu1);
					// menu1 follows the element now at index i, so the rest of the inner pass
					// compares against the price just swapped in.
					menu1 = menu2;
				}
			}
		}
	}
	
	/**
	 * Fills list_menu with rows from one category whose Menu_name contains key, ignoring case.
	 */
	public static void parseXMLSearchMenu(ArrayList<com.belvezo.models.Menu> list_menu, String key, String CategoryId) {
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromSdcard("menu_" + CategoryId + ".xml");

		Document doc = parser.getDomElement(xml); 
		NodeList nl;
		nl = doc.getElementsByTagName("Table");
		
		try {
			for (int i = 0; i < nl.getLength(); i++) {
				com.belvezo.models.Menu menu = new com.belvezo.models.Menu();
				Element e = (Element) nl.item(i);
				menu.cate_id = parser.getValue(e, "Category_ID");
				menu.name = parser.getValue(e, "Menu_name");
				
				// indexOf on lower-cased strings is a case-insensitive contains, so "sou" matches
				// "Soup" and an empty key matches every row; only matching rows read the remaining
				// fields, and Default_Menu_ID is not read, so these names carry no "No." prefix.
				if(menu.name.toLowerCase().indexOf(key.toLowerCase()) >= 0){
					menu.id = parser.getValue(e, "Menu_ID");
					menu.price = parser.getValue(e, "Price");
					menu.server_for = parser.getValue(e, "Serve_for");
					menu.image = parser.getValue(e, "Menu_image");
					menu.des = parser.getValue(e, "Description");
					menu.res_id = parser.getValue(e, "Restaurant_ID");
					menu.is_enable = parser.getValue(e, "Enable");
					
					list_menu.add(menu);
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs the same name search over every category in the static Category.list_cate, in list
	 * order; an empty list adds nothing.
	 */
	public static void parseXMLSearchMenu(ArrayList<com.belvezo.models.Menu> list_menu, String key) {
		XMLParser parser = new XMLParser();
		ArrayList<CategoryModel> categoryList  = Category.list_cate;
		
		for(int j=0; j<categoryList.size(); j++){
			String CategoryId = categoryList.get(j).id;
			String xml = parser.getXmlFromSdcard("menu_" + CategoryId + ".xml");
			
			Document doc = parser.getDomElement(xml); 
			NodeList nl;
			nl = doc.getElementsByTagName("Table");
			
			// The catch sits inside the category loop, so a failure while reading one category's
			// rows is printed and the search moves on to the next category.
			try {
				for (int i = 0; i < nl.getLength(); i++) {
					com.belvezo.models.Menu menu = new com.belvezo.models.Menu();
					Element e = (Element) nl.item(i);
					menu.cate_id = parser.getValue(e, "Category_ID");
					menu.name = parser.getValue(e, "Menu_name");
					
					if(menu.name.toLowerCase().indexOf(key.toLowerCase()) >= 0){
						menu.id = parser.getValue(e, "Menu_ID");
						menu.price = parser.getValue(e, "Price");
						menu.server_for = parser.getValue(e, "Serve_for");
						menu.image = parser.getValue(e, "Menu_image");
						menu.des = parser.getValue(e, "Description");
						menu.res_id = parser.getValue(e, "Restaurant_ID");
						menu.is_enable = parser.getValue(e, "Enable");

						list_menu.add(menu);
					}
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}

	/**
	 * An empty languageId keeps categories of every language; otherwise language_id must match
	 * exactly.
	 */
	public static void parseXMLCate(ArrayList<CategoryModel> list_cate, String languageId) {
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromSdcard("category.xml");

		Document doc = parser.getDomElement(xml); 
		NodeList nl;
		nl = doc.getElementsByTagName("Table");

		for (int i = 0; i < nl.getLength(); i++) {
			CategoryModel cate = new CategoryModel();
			Element e = (Element) nl.item(i);
			cate.id = parser.getValue(e, "Category_ID");
			cate.name = parser.getValue(e, "Category_name");
			cate.image = parser.getValue(e, "Category_image");
			cate.language_id = parser.getValue(e, "language_id");
			if (cate.language_id.equals(languageId) || languageId.equals(""))
				list_cate.add(cate);
		}
	}

	/**
	 * Reads the per-language file, e.g. abbreviation "en" opens category_en.xml, and keeps every
	 * row with no language filter.
	 */
	public static void parseXMLCategory(ArrayList<CategoryModel> list_cate, String abbreviation) {
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromSdcard("category_" + abbreviation + ".xml");

		Document doc = parser.getDomElement(xml);
		NodeList nl;
		nl = doc.getElementsByTagName("Table");

		for (int i = 0; i < nl.getLength(); i++) {
			CategoryModel cate = new CategoryModel();
			Element e = (Element) nl.item(i);
			cate.id = parser.getValue(e, "Category_ID");
			cate.name = parser.getValue(e, "Category_name");
			cate.image = parser.getValue(e, "Category_image");
			cate.language_id = parser.getValue(e, "language_id");
			list_cate.add(cate);
		}
	}

	/**
	 * Adds languageId's categories (all of them for "") from the first one up to lastIndex, worked
	 * out from the first visible position and visiblecount; with visiblecount or fewer, all are added.
	 */
	public static void parseXMLCategory(ArrayList<CategoryModel> list_cate, String languageId, int first, int visiblecount) {
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromSdcard("category.xml");

		Document doc = parser.getDomElement(xml);
		NodeList nl;
		nl = doc.getElementsByTagName("Table");

		ArrayList<CategoryModel> list_category = new ArrayList<CategoryModel>();
		for (int i = 0; i < nl.getLength(); i++) {
			CategoryModel cate = new CategoryModel();
			Element e = (Element) nl.item(i);
			cate.id = parser.getValue(e, "Category_ID");
			cate.name = parser.getValue(e, "Category_name");
			cate.image = parser.getValue(e, "Category_image");
			cate.language_id = parser.getValue(e, "language_id");
			if (cate.language_id.equals(languageId) || languageId.equals(""))
				list_category.add(cate);
		}
		// Example: with 12 matching categories, visiblecount 5 and first 10, firstIndex is 10/5+2
		// = 4 and lastIndex is 4*5+5 = 25, capped to 12 by Math.min, so all 12 are added; with
		// first 0, lastIndex is 5 and only the first 5 are added.
		if(list_category.size() > visiblecount){
			int firstIndex = 0;
			if(first != 0) {
				// Integer division; a visiblecount of 0 with a nonzero first throws
				// ArithmeticException here.
				firstIndex = (first / visiblecount) + 2;
			}
			int lastIndex;
			if(visiblecount >= list_category.size()){
				lastIndex = list_category.size();
			}
			else{
				lastIndex = (firstIndex * visiblecount) + visiblecount;
			}
			list_cate.addAll(list_category.subList(0, Math.min(lastIndex, list_category.size())));
		} else {
			list_cate.addAll(list_category);
		}
	}

	/**
	 * Appends matching categories until page * pageCount have been added, e.g. page 2 and
	 * pageCount 10 stop after 20; earlier pages are included, not skipped.
	 */
	public static void parseXMLCate(ArrayList<CategoryModel> list_cate, String languageId, int page, int pageCount) {
		int count = 0;
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromSdcard("category.xml");

		Document doc = parser.getDomElement(xml);
		NodeList nl;
		nl = doc.getElementsByTagName("Table");

		for (int i = 0; i < nl.getLength(); i++) {
			CategoryModel cate = new CategoryModel();
			Element e = (Element) nl.item(i);
			cate.id = parser.getValue(e, "Category_ID");
			cate.name = parser.getValue(e, "Category_name");
			cate.image = parser.getValue(e, "Category_image");
			cate.language_id = parser.getValue(e, "language_id");
			if (cate.language_id.equals(languageId) || languageId.equals("")) {
				list_cate.add(cate);

				count++;
			}
			// The check runs after every row, matching or not, so page 0 or pageCount 0 stops
			// after the first row, adding at most that one.
			if (count >= (page * pageCount)){
				break;
			}
		}

	}
	/**
	 * Adds one Language per row, with Id, Name and Abbreviation, and applies no filtering.
	 */
	public static void parseXMLLanguage(ArrayList<Language> list_language) {
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromSdcard("language.xml");

		Document doc = parser.getDomElement(xml);
		NodeList nl;
		nl = doc.getElementsByTagName("Table");

		for (int i = 0; i < nl.getLength(); i++) {
			Language language = new Language();
			Element e = (Element) nl.item(i);
			language.id = parser.getValue(e, "Id");
			language.name = parser.getValue(e, "Name");
			language.abbreviation = parser.getValue(e, "Abbreviation");

			list_language.add(language);
		}

	}

	public static String parseXMLCurrency() {
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromSdcard("setting.xml");

		String currency = "";
		// An empty setting file returns "" without parsing.
		if (xml.equals("")) return currency;

		Document doc = parser.getDomElement(xml);
		NodeList nl;
		nl = doc.getElementsByTagName("Table");

		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);

			// The last row whose Variable is Currency wins; without such a row the result stays
			// "".
			if (parser.getValue(e, "Variable").equals("Currency")) {
				currency = parser.getValue(e, "Value");
			}
		}
		return currency;
	}
	
	public static double parseXMLTax() {
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromSdcard("setting.xml");
		
		double tax = 0;
		// Empty settings give a tax of 0.
		if (xml.equals("")) return tax;
		
		Document doc = parser.getDomElement(xml);
		NodeList nl;
		nl = doc.getElementsByTagName("Table");
		
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			
			if (parser.getValue(e, "Variable").equals("Tax")) {
				String taxStr = parser.getValue(e, "Value");
				// A non-numeric Value throws NumberFormatException to the caller; as with
				// currency, the last Tax row wins.
				tax = Double.parseDouble(taxStr);
			}
		}
		return tax;
	}
}
