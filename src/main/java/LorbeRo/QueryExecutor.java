package LorbeRo;

/** Runs a parsed statement with a CommandBuilder. */
public class QueryExecutor {
	final ODataConnection connection;
	public CommandBuilder builder;

	public QueryExecutor(ODataConnection connection) {
		this.connection = connection;
	}

	public void execute(IdentifierUtil script) throws RsbException {
		throw new RsbException("QueryExecutor", "Statements cannot be run yet: [" + script.getQueryText() + "].");
	}
}
