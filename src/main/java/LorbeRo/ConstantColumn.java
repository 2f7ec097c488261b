package LorbeRo;

/**
 * A constant given in a script, or a token of a statement: text as written (quotes removed),
 * value for comparisons.
 */
public class ConstantColumn {
	public String text;
	public String value;
	int position;

	ConstantColumn(String text, int position) {
		this.text = text;
		this.value = text == null ? "" : text;
		this.position = position;
	}

	public boolean isEnd() {
		return text == null;
	}

	public boolean isEmpty() {
		return value.length() == 0;
	}

	/** Keywords compare without regard to case. */
	public boolean equals(String s) {
		return text != null && text.equalsIgnoreCase(s);
	}
}
