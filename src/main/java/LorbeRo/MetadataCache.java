/*
 * Three time-stamped maps, for column lists, tables and views, whose entries age out when they are
 * read. Each getter takes the greatest age it will accept and returns null when the entry is
 * missing or older. expire removes stale entries from all three maps.
 */
package LorbeRo;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Table, view and column metadata kept by (upper-cased) name. An entry older than the duration
 * (seconds) asked for is not returned, and expire drops such entries.
 */
public class MetadataCache {
	static class Entry {
		final Object value;
		final long time = System.currentTimeMillis();
		Entry(Object value) { this.value = value; }
		/**
		 * Strictly older: with 60 seconds, an entry 60000 ms old is still returned and one 60001
		 * ms old is not. 1000L keeps the product in long arithmetic.
		 */
		boolean olderThan(int seconds) { return System.currentTimeMillis() - time > seconds * 1000L; }
	}

	final Hashtable<String, Entry> columns = new Hashtable<String, Entry>();
	final Hashtable<String, Entry> tables = new Hashtable<String, Entry>();
	final Hashtable<String, Entry> views = new Hashtable<String, Entry>();

	private static Object get(Hashtable<String, Entry> map, String name, int duration) {
		Entry e = map.get(name);
		// A stale entry is left in the map; only expire removes it, or a new put replaces it.
		return e == null || e.olderThan(duration) ? null : e.value;
	}

	@SuppressWarnings("unchecked")
	public List<Item> getColumns(String name, int duration) { return (List<Item>) get(columns, name, duration); }
	public Item getTableItem(String name, int duration) { return (Item) get(tables, name, duration); }
	public Item getView(String name, int duration) { return (Item) get(views, name, duration); }
	/**
	 * Putting again replaces the entry and restarts its age.
	 */
	public void putColumns(String name, List<Item> data) { columns.put(name, new Entry(data)); }
	public void putTable(String name, Item data) { tables.put(name, new Entry(data)); }
	public void putView(String name, Item data) { views.put(name, new Entry(data)); }

	public void expire(int duration) {
		for (Hashtable<String, Entry> map : List.of(columns, tables, views)) {
			map.values().removeIf(e -> e.olderThan(duration));
		}
	}

	public String dump() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, Entry> e : tables.entrySet()) b.append("\n  TABLE [").append(e.getKey()).append("]");
		for (Map.Entry<String, Entry> e : views.entrySet()) b.append("\n  VIEW [").append(e.getKey()).append("]");
		for (Map.Entry<String, Entry> e : columns.entrySet()) b.append("\n  COLUMNS [").append(e.getKey()).append("]");
		return b.append("\n").toString();
	}
}
