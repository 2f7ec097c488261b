package LorbeRo;

/**
 * Error with a numeric code.
 */
class XmlSecurityException extends RuntimeException {
	private final int code;

	XmlSecurityException(int code, String message) {
		super(message);
		this.code = code;
	}

	int getCode() {
		return code;
	}
}
