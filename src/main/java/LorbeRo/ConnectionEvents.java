/*
 * Declares the callbacks a connection reports through: connect and disconnect with a status code
 * and description, errors, log entries, variable changes, bytes received and sent, and the client
 * certificate check during SSL authentication.
 */
package LorbeRo;

/**
 * Interface for connection event class.
 * 
 */
public interface ConnectionEvents {
	void fireConnected(String connectionId, int statusCode, String description);
	void fireDisconnected(String connectionId, int statusCode, String description);
	/**
	 * Because accept is an array, the implementation can write into it and the caller sees that
	 * value after the call returns.
	 */
	void fireSSLClientAuthentication(String connectionId, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
	void fireError(String connectionId, int errorCode, String description);
	void fireLogs(int value, String message, int hrstart, String level, String[] trace, byte[] warning);
	void fireVariableChanged(String error, String newLimit, String oldBuffer);
	void fireReceived(String connectionId, byte[] data);
	void fireSent(String connectionId, byte[] data);
}
