package LorbeRo;

import java.util.Map;

/** An operation class, by its full or simple name, stands for the name scripts call it by (ExecutionContext.OPERATIONS). */
class OperationAliases {
	/** The registered name of the operation class name, or null when no operation has that class. */
	static String resolve(String name) {
		for (Map.Entry<String, Class<? extends ItemReference>> e : ExecutionContext.OPERATIONS.entrySet()) {
			if (e.getValue().getName().equalsIgnoreCase(name) || e.getValue().getSimpleName().equalsIgnoreCase(name)) return e.getKey();
		}
		return null;
	}

	/** The registered name of the class, else its simple name in lower case. */
	static String getUrlName(String className, int kind) {
		String name = resolve(className);
		return name != null ? name : className.substring(className.lastIndexOf('.') + 1).toLowerCase();
	}
}
