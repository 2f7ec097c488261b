package LorbeRo;

import java.util.ArrayList;

/**
 * Stand-in call target: runs a command on an OData connection once the driver's query engine
 * is in this build; until then it refuses.
 */
class QueryExecutor {
	public CommandBuilder command;
	public Object settings;
	public int offset;
	private final ODataConnection connection;
	private ArrayList parameters;

	public QueryExecutor(ODataConnection connection) {
		this.connection = connection;
	}

	public void setParameters(ArrayList parameters) {
		this.parameters = parameters;
	}

	public ActiveScript execute(IdentifierUtil statement) throws Exception {
		throw new RsbException("QueryExecutor", "The query engine is not available in this build.");
	}
}
