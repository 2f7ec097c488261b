package LorbeRo;

/**
 * Reads iCalendar property values from the XML form of a component.
 */
class IcalReader {
	/** The text of the element at path + name, or "" when there is none. */
	String read(XmlNavigator xml, String path, String name) {
		try {
			xml.select(path + name);
			return xml.getValue();
		} catch (ServerException ex) {
			return "";
		}
	}

	/** "" gives 0. */
	int readInt(String value) {
		try {
			return value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			throw new ServerException(222, "Invalid integer value: " + value);
		}
	}
}
