package LorbeRo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A row or settings item of the script layer: named values over an ItemData, a name may hold
 * several values. Names are matched exactly first, then without regard to case.
 */
public class Item implements Row {
	protected ItemData data;
	boolean caseInsensitive;

	public Item() {
		this(new ItemData());
	}

	public Item(ItemData data) {
		this.data = data;
	}

	String key(String name) {
		return data.key(name);
	}

	/** The first value of name, or null. */
	public String getValue(String name) {
		return data.getValue(name);
	}

	public String get(String name) {
		return getValue(name);
	}

	public String getValueAt(String name, int index) throws RsbException {
		List<String> v = data.values.get(key(name));
		if (v == null || index < 0 || index >= v.size()) {
			throw new RsbException("item", "No value " + index + " for [" + name + "].");
		}
		return v.get(index);
	}

	/**
	 * Replaces every value of name by value; null removes the name. A name ending in '#' adds one
	 * more value to the list of the name without it ("propertyname#" adds to "propertyname").
	 */
	public void setValue(String name, String value) {
		if (name.endsWith("#")) {
			setAttribute(name, value);
			return;
		}
		String k = key(name);
		if (value == null) {
			data.values.remove(k);
			return;
		}
		List<String> v = new ArrayList<String>();
		v.add(value);
		data.values.put(k, v);
	}

	/** The (first) value of a name, or null when it has none. */
	public String firstValue(String name) {
		return valueAt(name, 0);
	}

	/** How many values the name holds. */
	public int valueCount(String name) {
		return data.getValueCount(name);
	}

	public int getValueCount(String name) {
		return valueCount(name);
	}

	/** The value at a 0-based index, or null when there is none. */
	public String valueAt(String name, int index) {
		List<String> list = data.values.get(key(name));
		return list == null || index >= list.size() ? null : list.get(index);
	}

	/** The names matching a pattern in which '*' stands for any text, such as "cookie:*". */
	public String[] namesMatching(String pattern) {
		List<String> names = new ArrayList<String>();
		Pattern regex = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
		for (String name : data.values.keySet()) {
			if (regex.matcher(name).matches()) {
				names.add(name);
			}
		}
		return names.toArray(new String[0]);
	}

	public String[] getNames() {
		return data.values.keySet().toArray(new String[0]);
	}

	/** Names starting with prefix; a trailing '*' in the prefix is a wildcard. */
	public String[] getNamesByPrefix(String prefix) {
		String p = prefix.endsWith("*") ? prefix.substring(0, prefix.length() - 1) : prefix;
		List<String> names = new ArrayList<String>();
		for (String k : data.values.keySet()) {
			if (k.toLowerCase().startsWith(p.toLowerCase())) names.add(k);
		}
		return names.toArray(new String[0]);
	}

	public void put(String name, String value) {
		setValue(name, value);
	}

	public void set(String name, String value) {
		setValue(name, value);
	}

	public String getAttribute(String name) {
		return firstValue(name);
	}

	public String getProperty(String name) {
		return firstValue(name);
	}

	/** Sets the single value of a name; a name ending in '#' adds one more value to that name. */
	public void setAttribute(String name, String value) {
		if (name.endsWith("#")) {
			String k = key(name.substring(0, name.length() - 1));
			data.values.computeIfAbsent(k, x -> new ArrayList<String>()).add(value);
		} else {
			setValue(name, value);
		}
	}

	public int getAttributeCount(String name) {
		return valueCount(name);
	}

	/** Adds the values of another item to this one. */
	public void copyFrom(Item other) {
		for (java.util.Map.Entry<String, List<String>> e : other.data.values.entrySet()) {
			data.values.computeIfAbsent(key(e.getKey()), x -> new ArrayList<String>()).addAll(e.getValue());
		}
	}

	public String getAttr(String name) {
		return getValue(name);
	}

	public void setAttr(String name, String value) {
		setAttribute(name, value);
	}

	public void setProperty(String name, String value) {
		setValue(name, value);
	}

	public String[] getAttrNames() {
		return getNames();
	}

	public String[] getColumnNames() {
		return getNames();
	}

	/** The names matching a pattern in which '*' stands for any text. */
	public String[] getNames(String pattern) {
		return namesMatching(pattern);
	}

	public String[] select(String pattern) {
		return namesMatching(pattern);
	}
}
