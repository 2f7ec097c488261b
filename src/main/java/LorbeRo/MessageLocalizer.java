package LorbeRo;

/**
 * Translates a message text into the language named by the key.
 */
public interface MessageLocalizer {
	String localize(String key, String s);
}
