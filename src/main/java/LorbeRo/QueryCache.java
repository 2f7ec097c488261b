package LorbeRo;

import java.util.Hashtable;
import java.util.List;

/** Query result caches shared by connection key: a query's rows, kept for QueryCache seconds. */
public class QueryCache {
	private static final Hashtable<String, QueryCache> caches = new Hashtable<String, QueryCache>();
	private final Hashtable<String, List<Item>> rows = new Hashtable<String, List<Item>>();
	private final Hashtable<String, Long> stored = new Hashtable<String, Long>();

	public static QueryCache getCache(String key) {
		return caches.get(key);
	}

	public static synchronized QueryCache createCache(String key) {
		return caches.computeIfAbsent(key, k -> new QueryCache());
	}

	public synchronized void put(String query, List<Item> result) {
		rows.put(query, result);
		stored.put(query, System.currentTimeMillis());
	}

	/** The query's rows when stored less than the given seconds ago, else null. */
	public synchronized List<Item> get(String query, int seconds) {
		Long at = stored.get(query);
		return at == null || System.currentTimeMillis() - at >= seconds * 1000L ? null : rows.get(query);
	}
}
