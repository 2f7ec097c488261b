package LorbeRo;

/**
 * Error with a numeric code.
 */
class Asn1Exception extends RuntimeException {
	private final int code;

	Asn1Exception(int code, String message) {
		super(message);
		this.code = code;
	}

	int getCode() {
		return code;
	}
}
