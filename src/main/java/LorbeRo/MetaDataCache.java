package LorbeRo;

import java.util.HashMap;

/**
 * Open OData connections, one per database and connection string, kept until cleared.
 */
class MetaDataCache {
	private final HashMap<String, ODataConnection> connections = new HashMap<String, ODataConnection>();

	/**
	 * The connection string is "name=value" pairs separated by ';'; each becomes a property of
	 * the connection before it opens.
	 */
	public synchronized ODataConnection open(String database, String connectionString) throws RsbException {
		String key = database + "\n" + connectionString;
		ODataConnection connection = connections.get(key);
		if (connection == null) {
			connection = new ODataConnection();
			try {
				for (String pair : StringUtils.orDefault(connectionString, "").split(";")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						connection.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
				connection.open();
			} catch (Exception e) {
				throw new RsbException("MetaDataCache", ErrorText.of(e));
			}
			connections.put(key, connection);
		}
		return connection;
	}

	public synchronized void clear() {
		connections.clear();
	}
}
