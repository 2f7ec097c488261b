package LorbeRo;

/**
 * iCalendar text being built by IcalWriter.
 */
class IcalBuffer {
	final StringBuilder text = new StringBuilder();

	String toText() {
		return text.toString();
	}
}
