package LorbeRo;

/**
 * Error with a numeric code.
 */
class BufferException extends RuntimeException {
	private final int code;

	BufferException(int code, String message) {
		super(message);
		this.code = code;
	}

	int getCode() {
		return code;
	}
}
