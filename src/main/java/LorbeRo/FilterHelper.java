/*
 * The public checks each send one value through the private test, which compares with "=" or
 * builds a regular expression for LIKE; getValue instead reads the value a filter fixes for a
 * named column.
 */
package LorbeRo;

import java.util.Vector;

/**
 * Applies a FilterClause to rows and names. A null filter, or one that is not a single
 * comparison, lets everything through. LIKE takes % and _ and ignores case.
 */
class FilterHelper {
	static boolean matches(FilterClause filter, Row row, String column) throws RowException {
		if (filter == null || filter.operator == null)
			return true;
		// A filter without a column, as FilterClause.like builds, is tested against the column the
		// caller names.
		return test(filter, row.get(filter.column != null ? filter.column : column));
	}

	static void filterNames(String[] names, FilterClause filter, Vector out) {
		for (String name : names) {
			if (filter == null || filter.operator == null || test(filter, name))
				out.add(name);
		}
	}

	static void collect(Item[] items, String key, FilterClause filter, Vector out) throws RsbException {
		for (Item item : items) {
			if (filter == null || test(filter, item.getValue(key)))
				out.add(item);
		}
	}

	/**
	 * Gives the filter's value only when name equals its column ignoring case, else null.
	 */
	static String getValue(FilterClause filter, String name, Object provider) {
		if (filter != null && name.equalsIgnoreCase(filter.column))
			return filter.value;
		return null;
	}

	private static boolean test(FilterClause filter, String value) {
		// A missing value fails every filter, even LIKE '%'.
		if (value == null)
			return false;
		if ("=".equals(filter.operator))
			return value.equalsIgnoreCase(filter.value);
		// Flags i and s ignore case and let '.' cross line breaks; e.g. "a_c%" becomes
		// (?is)\Qa\E.\Qc\E.*, which matches "ABCdef".
		StringBuilder re = new StringBuilder("(?is)");
		for (char c : filter.value.toCharArray()) {
			if (c == '%')
				re.append(".*");
			else if (c == '_')
				re.append('.');
			else
				re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		// String.matches needs the whole value to match, so "abc" does not pass LIKE 'b'.
		return value.matches(re.toString());
	}
}
