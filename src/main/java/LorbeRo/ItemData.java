package LorbeRo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of one item: each name holds a list of values, in insertion order. Names are
 * matched exactly first, then without regard to case.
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

	/** The stored name matching name (exactly, else ignoring case), or name itself. */
	String key(String name) {
		if (values.containsKey(name)) return name;
		for (String k : values.keySet()) {
			if (k.equalsIgnoreCase(name)) return k;
		}
		return name;
	}

	public int getValueCount(String name) {
		List<String> v = values.get(key(name));
		return v == null ? 0 : v.size();
	}

	/** The first value of name, or null. */
	public String getValue(String name) {
		List<String> v = values.get(key(name));
		return v == null || v.isEmpty() ? null : v.get(0);
	}
}
