/*
 * Creates empty Items backed by new ItemData, and wraps lists of rows as Items.
 */
package LorbeRo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RowFactory {
	public static Item newRow() {
		return new RowWrapper(new ItemData());
	}

	public static Item createRow() {
		return newRow();
	}

	/** Wraps each ItemData (or Item) of rows. */
	public static List<Item> createRows(Vector rows) {
		List<Item> items = new ArrayList<Item>();
		for (Object row : rows) {
			// Items pass through as they are; anything else is cast to ItemData, so other types
			// throw ClassCastException.
			items.add(row instanceof Item ? (Item) row : new RowWrapper((ItemData) row));
		}
		return items;
	}
}
