package LorbeRo;

/**
 * Interface for connection event class.
 * 
 */
public interface ConnectionEvents {
	/**
	 * Implementations receive connect, disconnect, SSL, error, log, variable-change and traffic
	 * events through these methods.
	 */
	void fireConnected(String message, int epoch, String data);
	void fireDisconnected(String reason, int statusCode, String errorMessage);
	void fireSSLClientAuthentication(String records, byte[] beginVal, String endVal, String oldValues, String newValue, boolean[] start);
	void fireError(String path, int value, String timeout);
	void fireLogs(int value, String message, int hrstart, String level, String[] trace, byte[] warning);
	void fireVariableChanged(String error, String newLimit, String oldBuffer);
	void fireReceived(String value, byte[] actual);
	void fireSent(String expected, byte[] pos);
}
