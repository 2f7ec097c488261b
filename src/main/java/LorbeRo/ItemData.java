package LorbeRo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Arrays;
import java.util.Vector;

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

	public int getCount(String name) {
		return getValueCount(name);
	}

	/** The value at a 1-based index, or null when there is none. */
	public String getValueAt(String name, int index) {
		List<String> v = values.get(key(name));
		return v == null || index < 1 || index > v.size() ? null : v.get(index - 1);
	}

	public String getValue(String name, int index) {
		return getValueAt(name, index);
	}

	/** The namespace of a name prefix: null, as an item keeps no namespace declarations. */
	public String getNamespace(String prefix) {
		return null;
	}

	public String getAttribute(String name, int index) {
		return getValueAt(name, index);
	}

	public String get(String name) {
		return getValue(name);
	}

	public String getField(String name) {
		return getValue(name);
	}

	public String getProperty(String name) {
		return getValue(name);
	}

	public void set(String name, String value) {
		new Item(this).setValue(name, value);
	}

	/** The names matching a pattern in which '*' stands for any text, such as "odata:inline*". */
	public Vector<String> getNames(String pattern) {
		return new Vector<String>(Arrays.asList(new Item(this).namesMatching(pattern)));
	}

	public Vector<String> findNames(String pattern) {
		return getNames(pattern);
	}

	public Vector<String> getAttributeNames(String pattern) {
		return getNames(pattern);
	}
}
