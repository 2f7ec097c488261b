package LorbeRo;

/**
 * An error answer for the client, with its MySQL error code and SQL state.
 */
class ErrorReply {
	static final ErrorReply SYNTAX = new ErrorReply(1064, "42000", null);

	final int code;
	final String state;
	final String message;

	ErrorReply(int code, String state, String message) {
		this.code = code;
		this.state = state;
		this.message = message;
	}

	Object create(String message) {
		return new ErrorReply(code, state, message);
	}
}
