package LorbeRo;

import java.text.MessageFormat;

/** Localizes a message in the current ResourceLoader language, then fills {0}, {1}, ... */
public class MessageFormatter {
	public static final String JAPANESE = "ja";

	public static String format(MessageLocalizer localizer, String s, Object[] params) {
		String text = localizer.localize(ResourceLoader.getLanguage(), s);
		return params == null || params.length == 0 ? text : MessageFormat.format(text.replace("'", "''"), params);
	}

	public static RsbException createException(MessageLocalizer localizer, String errCode, String s, Object[] params) {
		return new RsbException(errCode, format(localizer, s, params));
	}
}
