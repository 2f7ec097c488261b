package LorbeRo;

import java.util.Hashtable;

public class BoolParser2 {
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
