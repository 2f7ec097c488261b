/*
 * Holds one scope's variables in a case-insensitive sorted map, and a new scope starts with a copy
 * of another scope's entries, so later sets on either scope leave the other unchanged.
 */
package LorbeRo;

import java.util.TreeMap;

/**
 * Server variables of one scope (global, or a session's); names ignore case.
 */
class VariableScope {
	static final String CHARSET_CLIENT = "character_set_client";
	static final String CHARSET_RESULTS = "character_set_results";
	static final String CHARSET_CONNECTION = "character_set_connection";

	private final TreeMap<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	VariableScope(VariableScope from) {
		if (from != null)
			values.putAll(from.values);
	}

	public String[] getNames() {
		// Names come back in case-insensitive sorted order, each with the case it was first stored
		// under.
		return values.keySet().toArray(new String[0]);
	}

	public String get(String name) {
		return values.get(name);
	}

	public void set(String name, String value) {
		values.put(name, value);
	}

	public boolean contains(String name) {
		return values.containsKey(name);
	}
}
