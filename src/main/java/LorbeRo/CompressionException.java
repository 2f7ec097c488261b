package LorbeRo;

/**
 * Error with a numeric code; other exceptions are wrapped with code 0.
 */
class CompressionException extends RuntimeException {
	private final int code;

	CompressionException(int code, String message) {
		super(message);
		this.code = code;
	}

	CompressionException(Exception cause) {
		super(cause.getMessage(), cause);
		this.code = 0;
	}

	int getCode() {
		return code;
	}

	/** The message of ex, or its class name when it has none. */
	static String describe(Throwable ex) {
		return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
	}
}
