package LorbeRo;

/**
 * Number helpers for the SQL math functions.
 */
public class MathUtil {
	/**
	 * Parses s into value[0]; false when s is not a number.
	 */
	public static boolean parseNumber(String s, double[] value) {
		try {
			value[0] = Double.parseDouble(s.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean tryParseDouble(String s, double[] value) {
		return parseNumber(s, value);
	}

	public static boolean tryParse(String s, double[] value) {
		return parseNumber(s, value);
	}

	public static void reportInvalidNumber(String function, String value) throws ConnectionException {
		throw new ConnectionException(function, "The value " + value + " is not a valid number.");
	}

	public static long ceiling(double d) {
		return (long) Math.ceil(d);
	}

	/**
	 * Whole numbers without a fraction ("2", not "2.0").
	 */
	public static String format(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e18 ? Long.toString((long) d) : Double.toString(d);
	}
}
