package LorbeRo;

/**
 * A config setting "name=value"; text without '=' queries the named setting. Names compare
 * ignoring case.
 */
class ConfigProperty {
	private final String name;
	private final String rawValue;

	ConfigProperty(String nameAndValue) {
		int eq = nameAndValue.indexOf('=');
		name = (eq < 0 ? nameAndValue : nameAndValue.substring(0, eq)).trim();
		rawValue = eq < 0 ? null : nameAndValue.substring(eq + 1);
	}

	String getName() {
		return name;
	}

	boolean hasName(String other) {
		return name.equalsIgnoreCase(other);
	}

	boolean isQuery() {
		return rawValue == null;
	}

	/** The value as written after '='. */
	String getRawValue() {
		return rawValue;
	}

	/** The value without surrounding blanks. */
	String getValue() {
		return rawValue.trim();
	}

	/** "true" (any case) or "1" is true. */
	boolean getBoolean() {
		return getValue().equalsIgnoreCase("true") || getValue().equals("1");
	}

	int getInt() {
		try {
			return Integer.parseInt(getValue());
		} catch (NumberFormatException ex) {
			throw new CompressionException(202, "Invalid integer value for " + name + ": " + getValue());
		}
	}
}
