package LorbeRo;

/** Names shown for classes. */
class ClassNameFormatter {
	/** The simple class name with its words apart: LorbeRo.SearchEntity gives "Search Entity". */
	static String toDisplayName(String className) {
		return className.substring(className.lastIndexOf('.') + 1).replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
	}
}
