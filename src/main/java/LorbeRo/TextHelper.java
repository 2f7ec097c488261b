package LorbeRo;

import java.util.regex.Pattern;

final class TextHelper {
	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Splits at each separator; trailing empty pieces are dropped, as String.split does.
	 */
	static String[] split(String s, String separator) {
		return s.split(Pattern.quote(separator));
	}
}
