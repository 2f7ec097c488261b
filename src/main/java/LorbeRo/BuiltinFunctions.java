package LorbeRo;

/**
 * The functions a SELECT without FROM answers from the session: DATABASE(), SCHEMA(), USER(),
 * CURRENT_USER() and VERSION().
 */
class BuiltinFunctions {
	static boolean isBuiltin(String name) {
		return name.matches("(?i)DATABASE|SCHEMA|USER|CURRENT_USER|VERSION");
	}

	static String evaluate(String name, PropertyBag bag) {
		if (name.equalsIgnoreCase("VERSION"))
			return ProductInfo.SERVER_VERSION;
		if (name.equalsIgnoreCase("USER") || name.equalsIgnoreCase("CURRENT_USER"))
			return bag.getUser();
		return bag.getDatabase();
	}
}
