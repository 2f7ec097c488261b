package LorbeRo;

/**
 * Localizes a message for the ResourceLoader language (by default the locale's) and fills its {0}, {1}, ... places.
 */
public class MessageFormatter {
	public static final String JAPANESE = "ja";

	public static String format(MessageLocalizer localizer, String s, Object... params) {
		String text = localizer.localize(ResourceLoader.getLanguage(), s);
		for (int i = 0; params != null && i < params.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(params[i]));
		}
		return text;
	}

	/** Fills the places without localizing. */
	public static String format(String s, Object[] params) {
		return format((language, text) -> text, s, params);
	}

	public static RsbException createException(MessageLocalizer localizer, String errCode, String s, Object... params) {
		return new RsbException(errCode, format(localizer, s, params));
	}
}
