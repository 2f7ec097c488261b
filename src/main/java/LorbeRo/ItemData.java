package LorbeRo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of one item: each name holds a list of values, in insertion order.
 */
public class ItemData {
	final LinkedHashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();
	boolean writable;

	public static ItemData copy(ItemData source, boolean writable) {
		ItemData copy = new ItemData();
		for (Map.Entry<String, List<String>> e : source.values.entrySet()) {
			copy.values.put(e.getKey(), new ArrayList<String>(e.getValue()));
		}
		copy.writable = writable;
		return copy;
	}

	public static ItemData copyItemData(ItemData source, boolean writable) {
		return copy(source, writable);
	}
}
