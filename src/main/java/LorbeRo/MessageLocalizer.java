package LorbeRo;

/**
 * Translates a message text into the named language.
 */
public interface MessageLocalizer {
	String localize(String language, String message);
}
