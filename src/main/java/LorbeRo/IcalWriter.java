package LorbeRo;

/**
 * Writes iCalendar (RFC 5545) content lines "NAME[;PARAM]:value" ended by CRLF. Empty values
 * are left out.
 */
class IcalWriter {
	static void writeProperty(IcalBuffer buffer, String name, String value) {
		writePropertyWithParam(buffer, name, value, "");
	}

	static void writeIntProperty(IcalBuffer buffer, String name, int value) {
		writeProperty(buffer, name, String.valueOf(value));
	}

	static void writePropertyWithParam(IcalBuffer buffer, String name, String value, String param) {
		if (value == null || value.length() == 0) {
			return;
		}
		buffer.text.append(name);
		if (param.length() > 0) {
			buffer.text.append(';').append(param);
		}
		buffer.text.append(':').append(value).append("\r\n");
	}
}
