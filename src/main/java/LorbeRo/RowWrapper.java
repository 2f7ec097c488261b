/*
 * Exposes ItemData as an Item with property-style calls. Each name holds a list of values, looked
 * up through key(name). The writable flag lives on the ItemData, not on the wrapper.
 */
package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Item the script session passes around, with the property calls of the call handler.
 */
public class RowWrapper extends Item {
	boolean rawMode;

	public RowWrapper(ItemData data) {
		super(data);
	}

	/**
	 * Sets writability on the passed data itself, so every wrapper of that data sees the change.
	 */
	public RowWrapper(ItemData data, boolean writable) {
		super(data);
		data.writable = writable;
	}

	public ItemData getData() {
		return data;
	}

	/** A copy of the values in which a list "name#" is the name's values. */
	public ItemData toItemData() {
		ItemData copy = new ItemData();
		for (java.util.Map.Entry<String, List<String>> e : data.values.entrySet()) {
			// Strips one trailing '#', so "tag#" [a,b] and "tag" [c] merge into one "tag" list, in
			// the map's iteration order.
			String name = e.getKey().endsWith("#") ? e.getKey().substring(0, e.getKey().length() - 1) : e.getKey();
			copy.values.computeIfAbsent(name, k -> new ArrayList<String>()).addAll(e.getValue());
		}
		return copy;
	}

	public ItemData getItemData() {
		return data;
	}

	public void setRawMode(boolean rawMode) {
		this.rawMode = rawMode;
	}

	/** Names always match ignoring case (see Item). */
	public void setCaseInsensitive(boolean caseInsensitive) {
	}

	public void setWritable(boolean writable) {
		data.writable = writable;
	}

	public boolean isWritable() {
		return data.writable;
	}

	public String getProperty(String name) {
		return getValue(name);
	}

	public void setProperty(String name, String value) {
		setValue(name, value);
	}

	public void addProperty(String name, String value) {
		// Appends rather than replaces, so repeated calls build a multi-value list.
		data.values.computeIfAbsent(key(name), k -> new ArrayList<String>()).add(value);
	}

	public void removeProperty(String name) {
		data.values.remove(key(name));
	}

	public int getPropertyCount(String name) {
		List<String> v = data.values.get(key(name));
		return v == null ? 0 : v.size();
	}

	public String getPropertyAt(String name, int index) throws RsbException {
		return getValueAt(name, index);
	}

	public void setPropertyAt(String name, String value, int index) {
		List<String> v = data.values.computeIfAbsent(key(name), k -> new ArrayList<String>());
		while (v.size() <= index) v.add(null);
		v.set(index, value);
	}

	public void copyFrom(RowWrapper other) {
		// Clears first so that names absent from other do not survive; this data's own writable
		// flag is passed to ItemData.copy.
		data.values.clear();
		data.values.putAll(ItemData.copy(other.data, data.writable).values);
	}
}
