package LorbeRo;

/** Translates a message text into the language named by key. */
public interface MessageLocalizer {
	String localize(String key, String s);
}
