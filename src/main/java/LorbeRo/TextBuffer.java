package LorbeRo;

/**
 * Growable text with content comparison against a String.
 */
public class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	public void clear() {
		text.setLength(0);
	}

	public void set(String value) {
		clear();
		text.append(value);
	}

	public void append(String value) {
		text.append(value);
	}

	public int length() {
		return text.length();
	}

	public void setLength(int length) {
		text.setLength(length);
	}

	public String get() {
		return text.toString();
	}

	public String getText() {
		return text.toString();
	}

	public boolean endsWith(String suffix) {
		return getText().endsWith(suffix);
	}

	/** True when the content equals str. */
	public boolean equals(String str) {
		return getText().equals(str);
	}

	// Equal to s, ignoring case.
	public boolean matches(String s) {
		return getText().equalsIgnoreCase(s);
	}

	public void replace(String target, String replacement) {
		set(getText().replace(target, replacement));
	}
}
