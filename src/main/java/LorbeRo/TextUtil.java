package LorbeRo;

/** Replaces [name] in a text by the session variable name; unknown names stay as they are. */
public class TextUtil {
	public static String decode(ExecutionContext session, String text) throws RsbException {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int open = text.indexOf('[', i), close = open < 0 ? -1 : text.indexOf(']', open);
			if (close < 0) break;
			String value = session.getVariable(text.substring(open + 1, close));
			out.append(text, i, open).append(value != null ? value : text.substring(open, close + 1));
			i = close + 1;
		}
		return out.append(text.substring(i)).toString();
	}
}
