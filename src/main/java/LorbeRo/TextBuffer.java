package LorbeRo;

/**
 * Growable text with content comparison against a String.
 */
class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	void clear() {
		text.setLength(0);
	}

	void set(String value) {
		clear();
		text.append(value);
	}

	void append(String value) {
		text.append(value);
	}

	int length() {
		return text.length();
	}

	String getText() {
		return text.toString();
	}

	boolean endsWith(String suffix) {
		return getText().endsWith(suffix);
	}

	/** True when the content equals str. */
	boolean equals(String str) {
		return getText().equals(str);
	}
}
