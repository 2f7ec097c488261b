package LorbeRo;

/**
 * Error with a numeric code from encoders and decoders.
 */
class CodecException extends RuntimeException {
	private final int code;

	CodecException(int code, String message) {
		super(message);
		this.code = code;
	}

	int getCode() {
		return code;
	}

	/**
	 * The message of t, or its class name when it has none.
	 */
	static String messageOf(Throwable t) {
		return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
	}

	static String describe(Throwable t) {
		return messageOf(t);
	}
}
