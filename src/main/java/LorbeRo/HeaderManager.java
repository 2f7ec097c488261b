package LorbeRo;

import java.util.TreeMap;

/** HTTP headers by name (without regard to case): config() reads them, values() sets them. */
class HeaderManager {
	private final TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	HeaderManager config() {
		return this;
	}

	HeaderManager values() {
		return this;
	}

	String get(String name) {
		return headers.get(name);
	}

	String[] names() {
		return headers.keySet().toArray(new String[0]);
	}

	void set(String name, String value) {
		headers.put(name, value);
	}
}
