package LorbeRo;

/**
 * Error with a numeric code.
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
}
