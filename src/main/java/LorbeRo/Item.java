package LorbeRo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A named-value row over an ItemData. Names are matched exactly unless case-insensitive
 * matching is switched on.
 */
public class Item {
	protected ItemData data;
	boolean caseInsensitive;

	public Item(ItemData data) {
		this.data = data;
	}

	String key(String name) {
		if (caseInsensitive) {
			for (String k : data.values.keySet()) {
				if (k.equalsIgnoreCase(name)) return k;
			}
		}
		return name;
	}

	/** The first value of name, or null. */
	public String getValue(String name) {
		List<String> v = data.values.get(key(name));
		return v == null || v.isEmpty() ? null : v.get(0);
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

	/** Replaces every value of name by value; null removes the name. */
	public void setValue(String name, String value) {
		String k = key(name);
		if (value == null) {
			data.values.remove(k);
			return;
		}
		List<String> v = new ArrayList<String>();
		v.add(value);
		data.values.put(k, v);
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
}
