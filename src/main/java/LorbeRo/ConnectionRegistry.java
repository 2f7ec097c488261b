/*
 * Holds one shared registry of open OData connections by pool key, with a process-wide cap that
 * register enforces.
 */
package LorbeRo;

import java.util.Hashtable;

/** The open connections by pool key. A positive maximum limits how many may be open at once. */
public class ConnectionRegistry {
	private static final ConnectionRegistry instance = new ConnectionRegistry();
	private static int maxConnections = 0;
	private final Hashtable<String, ODataConnection> connections = new Hashtable<String, ODataConnection>();

	public static ConnectionRegistry getInstance() {
		return instance;
	}

	public static void setMaxConnections(int max) {
		maxConnections = max;
	}

	public synchronized void register(String key, ODataConnection conn) throws RsbException {
		// The cap counts only new keys: registering an existing key replaces its connection even
		// when the registry is full, and a cap of 0 or less allows any number.
		if (maxConnections > 0 && !connections.containsKey(key) && connections.size() >= maxConnections) {
			throw new ConnectionException("ConnectionRegistry", "The maximum number of connections (" + maxConnections + ") is already open.");
		}
		connections.put(key, conn);
	}

	public synchronized void unregister(String key) {
		connections.remove(key);
	}

	public ODataConnection get(String key) {
		return connections.get(key);
	}
}
