package LorbeRo;

/**
 * One client session's settings: the databases served with their connection string, the
 * database the client selected, the user, and the session's variables over the server's.
 */
class PropertyBag {
	private final String[] databaseNames;
	private final String connectionString;
	private final VariableScope globals;
	private final VariableScope session;
	private String database;
	private String user;

	PropertyBag(String[] databaseNames, String connectionString, VariableScope globals) {
		this.databaseNames = databaseNames;
		this.connectionString = connectionString;
		this.globals = globals;
		this.session = new VariableScope(globals);
	}

	public String[] getDatabaseNames() {
		return databaseNames;
	}

	/** The selected database, "" when none is. */
	public String getDatabaseName() {
		return database == null ? "" : database;
	}

	public String getDatabase() {
		return database;
	}

	void setDatabase(String database) {
		this.database = database;
	}

	public String getSchema() {
		return database;
	}

	public String getUser() {
		return user;
	}

	void setUser(String user) {
		this.user = user;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public TimeProvider getTimeProvider() {
		return new TimeProvider();
	}

	public VariableScope getSessionVariables() {
		return session;
	}

	public VariableScope getGlobalVariables() {
		return globals;
	}
}
