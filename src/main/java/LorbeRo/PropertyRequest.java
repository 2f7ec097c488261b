package LorbeRo;

/** A read or a write of one named connection property. */
public class PropertyRequest {
	String name;
	String value;
	boolean read;

	public boolean matches(String propertyName) {
		return name != null && name.equalsIgnoreCase(propertyName);
	}

	public boolean isRead() {
		return read;
	}

	public int getIntValue() {
		return Integer.parseInt(value.trim());
	}

	public boolean getBooleanValue() {
		return StringUtils.parseBoolean(value, false);
	}
}
