package LorbeRo;

import java.util.Hashtable;

/** Query result caches shared by connection key. */
public class QueryCache {
	private static final Hashtable<String, QueryCache> caches = new Hashtable<String, QueryCache>();

	public static QueryCache getCache(String key) {
		return caches.get(key);
	}

	public static synchronized QueryCache createCache(String key) {
		return caches.computeIfAbsent(key, k -> new QueryCache());
	}
}
