/*
 * Declares the callbacks a protocol session raises for names, variables, errors, logs, listings,
 * column schemas, state, connections, endpoints and transfers, plus authentication requests and
 * SSL certificate checks.
 */
package LorbeRo;

public interface ProtocolListener {
	void notifyName(String message);

	void notifyVariable(String key, String value);

	void notifyError(int code, String message);

	void setMode(int mode);

	void notifyLog(int type, String message);

	void notifyFlags(String groupName, boolean[] flags);

	void notifyList(String path, String[] items);

	void notifyAuth(String type, String scheme, String user, String password,
			String clientToken, boolean lastAttempt);

	void notifyColumns(String catalogName, String tableName, String[] columns,
			String[] types);

	void notifyState(int state, String message);

	void notifyConnection(String user, int connectionID, String host);

	/**
	 * Because accept is an array, the implementation can set its value and the caller reads it
	 * after the call.
	 */
	void notifySslAuth(byte[] certificate, String subjectName, String issuer,
			String thumbprint, boolean[] accept);

	void setFlag(int flag);

	void notifyEndpoint(String URL, int loginMethod, String user);

	void notifyTransfer(int direction, long totalBytes, int flags, byte[] data);
}
