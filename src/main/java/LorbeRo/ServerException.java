package LorbeRo;

/**
 * Error with a numeric code.
 */
class ServerException extends RuntimeException {
	final int code;

	ServerException(int code, String message) {
		super(message);
		this.code = code;
	}

	int getCode() {
		return code;
	}

	/**
	 * The exception's message, or its class name when it has none.
	 */
	static String describe(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}
}
