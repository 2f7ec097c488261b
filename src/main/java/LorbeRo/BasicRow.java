package LorbeRo;

import java.util.LinkedHashMap;

/**
 * A row held in memory; names are matched without regard to case and null values are kept.
 */
class BasicRow implements Row {
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public void put(String name, String value) throws RowException {
		values.put(name.toUpperCase(), value);
	}

	public String get(String name) {
		return values.get(name.toUpperCase());
	}
}
