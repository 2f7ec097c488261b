package LorbeRo;

/**
 * Runs a client's statements through a statement executor bound to the client's session.
 */
class CommandProcessor {
	protected final MysqlStatementExecutor executor;
	private PropertyBag properties;

	CommandProcessor(MysqlStatementExecutor executor) {
		this.executor = executor;
	}

	void bind(ConnectionContext connection, PropertyBag properties) throws DriverException {
		executor.bind(connection, properties);
		this.properties = properties;
	}

	/**
	 * Parses the first statement of sql and executes it; USE selects the session's database.
	 */
	Object execute(String sql) throws Exception {
		ParsedStatement statement = ParsedStatement.parse(sql, null);
		if (statement.command instanceof UseStatement) {
			properties.setDatabase(((UseStatement) statement.command).database);
			return new UpdateCount();
		}
		return executor.execute(statement, 0);
	}

	ColumnList listFields(String table) throws DriverException {
		return (ColumnList) executor.listFields(table, properties.getSchema(), 0);
	}
}
