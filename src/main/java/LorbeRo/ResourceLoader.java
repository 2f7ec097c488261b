package LorbeRo;

/** The language of the driver's messages ("en" or "ja"). */
public class ResourceLoader {
	static volatile String language = "en";

	public static void setLanguage(String lang) {
		language = lang;
	}

	public static String getLanguage() {
		return language;
	}
}
