package LorbeRo;

/** SQL LIKE-style name patterns: % any run, _ one character, case ignored. */
public class NameUtil {
	public static boolean matches(String name, String pattern) {
		if (pattern == null) return true;
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '%') regex.append(".*");
			else if (c == '_') regex.append('.');
			else regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return name != null && name.matches("(?is)" + regex);
	}
}
