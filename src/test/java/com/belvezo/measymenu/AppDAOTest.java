/*
 * Writes small XML files into the restaurant folder of external storage and checks what AppDAO's
 * readers return from them. The readers covered are categories by language file or language id,
 * bounded category reads, menu items, sorting by price, search across listed categories, and the
 * currency and tax settings. write wraps each fragment in its own Table element inside a
 * NewDataSet document. cate and menu build those fragments.
 */
package com.belvezo.measymenu;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.belvezo.models.CategoryModel;
import com.belvezo.models.Menu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppDAO's readers over XML files written where the sync puts them. */
@RunWith(RobolectricTestRunner.class)
public class AppDAOTest {

	/**
	 * Overwrites any earlier file of that name and creates the folder when it is missing; the
	 * declared utf-8 encoding matches the bytes written.
	 */
	private static void write(String name, String... tables) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "restaurant");
		dir.mkdirs();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><NewDataSet>");
		for (String t : tables) {
			xml.append("<Table>").append(t).append("</Table>");
		}
		Files.write(new File(dir, name).toPath(), xml.append("</NewDataSet>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String cate(String id, String name, String lang) {
		return "<Category_ID>" + id + "</Category_ID><Category_name>" + name
				+ "</Category_name><Category_image>upload/images/c" + id + ".png</Category_image><language_id>" + lang + "</language_id>";
	}

	/**
	 * Default_Menu_ID becomes the number after "No." in the parsed name, and every item gets price
	 * 4.5 and image m<id>.png.
	 */
	private static String menu(String cate, String id, String no, String name) {
		return "<Category_ID>" + cate + "</Category_ID><Menu_ID>" + id + "</Menu_ID><Default_Menu_ID>" + no
				+ "</Default_Menu_ID><Menu_name>" + name + "</Menu_name><Price>4.5</Price><Menu_image>m" + id + ".png</Menu_image>";
	}

	@Test
	public void categoriesByLanguageAndMenuNames() throws Exception {
		write("category_en.xml", cate("1", "Soups", "1"), cate("2", "Drinks", "1"));
		write("category.xml", cate("1", "Soups", "1"), cate("3", "Suppen", "2"));
		write("menu_1.xml", menu("1", "7", "12", "Tomato soup"));

		ArrayList<CategoryModel> cates = new ArrayList<CategoryModel>();
		// The "en" read takes category_en.xml, so the German entry in category.xml does not
		// appear; the list's text shows id, name and image path per entry.
		AppDAO.parseXMLCategory(cates, "en");
		assertEquals("[1 Soups upload/images/c1.png, 2 Drinks upload/images/c2.png]", cates.toString());

		cates.clear();
		// This reader filters category.xml by language id, so only id 3, the one entry with
		// language 2, survives.
		AppDAO.parseXMLCate(cates, "2");
		assertEquals(1, cates.size());
		assertEquals("Suppen", cates.get(0).name);

		ArrayList<Menu> menus = new ArrayList<Menu>();
		AppDAO.parseXMLMenu(menus, "1");
		// The name is rebuilt as "No." + Default_Menu_ID + " . " + Menu_name, while id keeps
		// Menu_ID 7 and price keeps its text.
		assertEquals("No.12 . Tomato soup", menus.get(0).name);
		assertEquals("7", menus.get(0).id);
		assertEquals("4.5", menus.get(0).price);
	}

	@Test
	public void categoryPagesAndPriceOrder() throws Exception {
		write("category.xml", cate("1", "Soups", "1"), cate("2", "Drinks", "1"), cate("3", "Suppen", "2"), cate("4", "Desserts", "1"));
		ArrayList<CategoryModel> cates = new ArrayList<CategoryModel>();
		// The last two arguments bound how many language-1 entries come back: 0,2 gives the first
		// two, and 0,3 gives all three. Suppen, with language 2, is never counted.
		AppDAO.parseXMLCategory(cates, "1", 0, 2);
		assertEquals("[1 Soups upload/images/c1.png, 2 Drinks upload/images/c2.png]", cates.toString());
		cates.clear();
		AppDAO.parseXMLCategory(cates, "1", 0, 3);
		assertEquals(3, cates.size());

		ArrayList<Menu> menus = new ArrayList<Menu>();
		for (String price : new String[] { "2.5", "11", "4" }) {
			Menu m = new Menu();
			m.price = price;
			menus.add(m);
		}
		// Sorts in place, highest price first, comparing numbers rather than text, since a text
		// sort would put "4" above "11".
		AppDAO.parseXMLMenuFilterByPrice(menus);
		assertEquals("11 4 2.5", menus.get(0).price + " " + menus.get(1).price + " " + menus.get(2).price);
	}

	@Test
	public void searchIgnoresCaseAcrossListedCategories() throws Exception {
		write("menu_1.xml", menu("1", "7", "12", "Tomato SOUP"), menu("1", "8", "13", "Bread"));
		write("menu_2.xml", menu("2", "9", "20", "Soup of the day"));
		write("menu_3.xml", menu("3", "10", "30", "Fish soup"));
		// Search opens only the menu files of categories listed in the static Category.list_cate,
		// so menu_3's Fish soup is never found. The list is cleared again at the end.
		Category.list_cate.clear();
		for (String id : new String[] { "1", "2" }) {
			CategoryModel c = new CategoryModel();
			c.id = id;
			Category.list_cate.add(c);
		}

		ArrayList<Menu> found = new ArrayList<Menu>();
		// Case is ignored on both sides, but the stored name is returned as written, as the next
		// check shows.
		AppDAO.parseXMLSearchMenu(found, "sOuP");
		assertEquals("[7 m7.png, 9 m9.png]", found.toString());
		assertEquals("Tomato SOUP", found.get(0).name);
		Category.list_cate.clear();
	}

	@Test
	public void currencyAndTaxFromSettings() throws Exception {
		// With no setting.xml present, currency comes back as an empty string and tax as 0.
		assertEquals("", AppDAO.parseXMLCurrency());
		assertEquals(0.0, AppDAO.parseXMLTax(), 0);

		// Rows are matched by their Variable text, the Title row is ignored, and the Tax value
		// "10" is read as the number 10.0.
		write("setting.xml", "<Variable>Currency</Variable><Value>EUR</Value>",
				"<Variable>Tax</Variable><Value>10</Value>", "<Variable>Title</Variable><Value>x</Value>");
		assertEquals("EUR", AppDAO.parseXMLCurrency());
		assertEquals(10.0, AppDAO.parseXMLTax(), 0);
	}
}
