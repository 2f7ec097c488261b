package LorbeRo;

/**
 * Growable text.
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

	void setLength(int length) {
		text.setLength(length);
	}

	String getText() {
		return text.toString();
	}
}
