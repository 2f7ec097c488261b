package LorbeRo;

class ErrorText {
	/** The exception's message, or its class name when it has none. */
	static String of(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}
}
