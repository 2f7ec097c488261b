package LorbeRo;

/**
 * Error with a numeric code.
 */
class ServerException extends RuntimeException {
	private final int code;

	ServerException(int code, String message) {
		super(message);
		this.code = code;
	}

	int getCode() {
		return code;
	}
}
