/*
 * A fixed table of four character sets, looked up case-insensitively by charset name or by
 * collation name. Each entry carries its description, default collation, maximum bytes per
 * character and numeric id, and a lookup returns null for a name not in the table.
 */
package LorbeRo;

/**
 * The character sets the server names, each with its default collation.
 */
class CharsetInfo {
	/**
	 * The fourth value is the maximum bytes per character (utf8 3, utf8mb4 4), and the fifth is
	 * the id. The utf8 id 33 is the value ClientConnection sends as its charset.
	 */
	static final CharsetInfo[] ALL = { new CharsetInfo("utf8", "UTF-8 Unicode", "utf8_general_ci", 3, 33),
			new CharsetInfo("utf8mb4", "UTF-8 Unicode", "utf8mb4_general_ci", 4, 45),
			new CharsetInfo("latin1", "cp1252 West European", "latin1_swedish_ci", 1, 8),
			new CharsetInfo("binary", "Binary pseudo charset", "binary", 1, 63) };

	private final String charset;
	private final String description;
	private final String collation;
	private final int maxLength;
	private final int id;

	private CharsetInfo(String charset, String description, String collation, int maxLength, int id) {
		this.charset = charset;
		this.description = description;
		this.collation = collation;
		this.maxLength = maxLength;
		this.id = id;
	}

	static CharsetInfo byCharset(String name) {
		for (CharsetInfo c : ALL)
			if (c.charset.equalsIgnoreCase(name))
				return c;
		return null;
	}

	static CharsetInfo byCollation(String name) {
		for (CharsetInfo c : ALL)
			if (c.collation.equalsIgnoreCase(name))
				return c;
		return null;
	}

	public String getCharset() {
		return charset;
	}

	public String getDescription() {
		return description;
	}

	public String getCollation() {
		return collation;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getId() {
		return id;
	}

	/**
	 * Each entry is its charset's default collation, so this is true for all four.
	 */
	public boolean isDefault() {
		return true;
	}

	public boolean isCompiled() {
		return true;
	}

	/**
	 * The same value of 1 for every entry.
	 */
	public int getSortLength() {
		return 1;
	}
}
