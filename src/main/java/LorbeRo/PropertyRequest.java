/*
 * Holds one property name and its value, with a flag for read or write.
 */
package LorbeRo;

/** A read or a write of one named connection property. */
public class PropertyRequest {
	String name;
	String value;
	boolean read;

	public boolean matches(String propertyName) {
		// Names compare ignoring case; a request with no name matches nothing.
		return name != null && name.equalsIgnoreCase(propertyName);
	}

	public boolean hasName(String propertyName) {
		return matches(propertyName);
	}

	public boolean isGet() {
		return isRead();
	}

	public boolean booleanValue() {
		return getBooleanValue();
	}

	public String stringValue() {
		return value;
	}

	public boolean isRead() {
		return read;
	}

	public int getIntValue() {
		// Spaces around the value are dropped, then the value must parse as an int.
		return Integer.parseInt(value.trim());
	}

	public boolean getBooleanValue() {
		return StringUtils.parseBoolean(value, false);
	}
}
