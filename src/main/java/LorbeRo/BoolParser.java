package LorbeRo;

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
}
