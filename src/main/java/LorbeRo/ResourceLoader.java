package LorbeRo;

/** The language of the driver's messages ("en" or "ja"); the default locale's until set. */
public class ResourceLoader {
	static volatile String language = java.util.Locale.getDefault().getLanguage();

	public static void setLanguage(String lang) {
		language = lang;
	}

	public static String getLanguage() {
		return language;
	}
}
