package LorbeRo;

/**
 * A failure while serving a client, with its code.
 */
class ClientException extends DriverException {
	public ClientException(int code, String message) {
		super(code, message);
	}
}
