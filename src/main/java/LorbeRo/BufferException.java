package LorbeRo;

/**
 * Error with a numeric code from buffer and stream handling.
 */
class BufferException extends RuntimeException {
	private final int code;

	BufferException(int code, String message) {
		super(message);
		this.code = code;
	}

	BufferException(String message) {
		this(0, message);
	}

	int getCode() {
		return code;
	}
}
