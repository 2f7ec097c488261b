/*
 * Splits a connection string into a name-to-value table, skipping empty segments; a repeated name
 * keeps its last value and null input gives an empty table.
 */
package LorbeRo;

import java.util.Hashtable;

/**
 * Parses "name=value;name2=value2". Names keep their case; a value may be quoted with ' or "
 * (a doubled quote inside stands for one) to hold ; or =. Parts without = are an error.
 */
public class ConnectionStringParser {
	public static Hashtable<String, String> parse(String s) throws Exception {
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (s == null) return result;
		int i = 0, n = s.length();
		while (i < n) {
			int eq = s.indexOf('=', i);
			int semi = s.indexOf(';', i);
			// A ';' before any '=' ends a segment with no name; only blanks may stand there, e.g.
			// ';;a=1' parses but 'x;a=1' fails.
			if (semi >= 0 && (eq < 0 || semi < eq)) {
				if (s.substring(i, semi).trim().length() > 0) throw new Exception(ErrorMessages.format(ErrorMessages.ERR_PARAM_SYNTAX));
				i = semi + 1;
				continue;
			}
			if (eq < 0) {
				if (s.substring(i).trim().length() > 0) throw new Exception(ErrorMessages.format(ErrorMessages.ERR_PARAM_SYNTAX));
				break;
			}
			String name = s.substring(i, eq).trim();
			i = eq + 1;
			while (i < n && s.charAt(i) == ' ') i++;
			StringBuilder value = new StringBuilder();
			if (i < n && (s.charAt(i) == '\'' || s.charAt(i) == '"')) {
				char q = s.charAt(i++);
				while (i < n) {
					char c = s.charAt(i++);
					if (c == q) {
						// Example: a='x;y''z' ;b=1 gives a the value x;y'z, and the text after the
						// closing quote up to ';' is dropped.
						if (i < n && s.charAt(i) == q) { value.append(q); i++; } else break;
					} else value.append(c);
				}
				int end = s.indexOf(';', i);
				i = end < 0 ? n : end + 1;
			} else {
				int end = s.indexOf(';', i);
				if (end < 0) end = n;
				// Unquoted values keep trailing blanks; only leading spaces were skipped.
				value.append(s, i, end);
				i = end + 1;
			}
			result.put(name, value.toString());
		}
		return result;
	}
}
