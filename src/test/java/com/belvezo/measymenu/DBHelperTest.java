/*
 * Exercises DBHelper's order table on a freshly created database: adding, merging, updating,
 * deleting and summing quantities. Each row comes back as a list of menu id, name, quantity, price
 * and status.
 */
package com.belvezo.measymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local order table. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void addUpdateDeleteAndTotals() throws Exception {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.createDataBase();
		db.openDataBase();

		db.addData(7, "No.12 . Soup", 2, 4.5, 0);
		db.addData(9, "Bread", 1, 1.25, 0);
		// Adding menu id 7 again merges into its row: quantity 2 plus 3 gives 5, and the total
		// across rows is 5 + 1 = 6.
		db.addData(7, "No.12 . Soup", 3, 4.5, 0);
		assertEquals(Arrays.asList(7, "No.12 . Soup", 5, 4.5, 0), db.getDataByMenuId(7));
		assertEquals(6, db.getTotalQuantity());

		// Sets Bread to quantity 4 at price 1.5. Once the soup's 5 is deleted, the total falls to
		// 4.
		db.updateData(9, 4, 1.5);
		assertEquals(Arrays.asList(Arrays.asList(7, "No.12 . Soup", 5, 4.5, 0), Arrays.asList(9, "Bread", 4, 1.5, 0)),
				db.getAllData());

		db.deleteData(7);
		assertFalse(db.isDataExist(7));
		assertNull(db.getDataByMenuId(7));
		assertTrue(db.isDataExist(9));
		assertEquals(4, db.getTotalQuantity());

		db.deleteAllData();
		assertEquals(0, db.getAllData().size());
		assertEquals(0, db.getTotalQuantity());
		db.close();
	}
}
