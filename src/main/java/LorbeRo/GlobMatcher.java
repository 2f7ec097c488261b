package LorbeRo;

/** Glob matching: '*' stands for any text, '?' for one character; the rest matches exactly. */
class GlobMatcher {
	static boolean matches(String value, String glob) {
		StringBuilder regex = new StringBuilder();
		for (char c : glob.toCharArray()) {
			if (c == '*') regex.append(".*");
			else if (c == '?') regex.append('.');
			else regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return value.matches(regex.toString());
	}
}
