package LorbeRo;

import java.util.Hashtable;

public class BoolParser {
	/** Throws NumberFormatException for a missing or non-integer value. */
	public static int parseInt(String s) {
		return Integer.parseInt(s.trim());
	}

	/** "true", "yes" or "1" in any case; everything else, null included, is false. */
	public static boolean parseBool(String s) {
		return StringUtils.parseBoolean(s, false);
	}

	public static int parseNumber(String s) {
		return parseInt(s);
	}

	public static boolean parseFlag(String s) {
		return parseBool(s);
	}

	public static boolean parse(String s) {
		return parseBool(s);
	}

	/** "name=value;name2=value2" settings, as in a connection string. */
	public static Hashtable parseProperties(String s) throws Exception {
		return ConnectionStringParser.parse(s);
	}

	public static int parseInteger(String s) throws RsbException {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new RsbException("parseInteger", "The value [" + s + "] is not an integer.");
		}
	}

	public static int toInt(String s) throws ConnectionException {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			throw new ConnectionException("toInt", "The value [" + s + "] is not an integer.");
		}
	}

	/**
	 * The value as the given type: Boolean.TYPE gives a Boolean, Class.class the named class
	 * (null when unknown). An empty value gives the default.
	 */
	public static Object convert(String value, Class<?> type, Object defaultValue) {
		if (value == null || value.length() == 0) return defaultValue;
		if (type == Boolean.TYPE) return Boolean.valueOf(StringUtils.parseBoolean(value, false));
		if (type == Class.class) {
			try {
				return Class.forName(value);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
		return value;
	}
}
