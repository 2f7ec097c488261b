package LorbeRo;

/**
 * Receives the errors of the server's client sessions, by connection id; they go to standard
 * error.
 */
class ErrorEvents {
	public void fire(Object source, int code, String message) {
		System.err.println("Connection " + source + ": error " + code + ": " + message);
	}
}
