/*
 * Stores value under key; Hashtable throws on a null key or value.
 */
package LorbeRo;

import java.util.Hashtable;

final class HashtableUtils {
	static void put(Hashtable table, String key, String value) {
		table.put(key, value);
	}
}
