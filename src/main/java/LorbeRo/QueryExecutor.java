package LorbeRo;

import java.util.ArrayList;

/** Runs a parsed statement with a CommandBuilder. */
public class QueryExecutor {
	final ODataConnection connection;
	public CommandBuilder builder;
	public CommandBuilder command;
	public Object settings;
	public int offset;
	private ArrayList parameters;

	public QueryExecutor(ODataConnection connection) {
		this.connection = connection;
	}

	public void setParameters(ArrayList parameters) {
		this.parameters = parameters;
	}

	public ActiveScript execute(IdentifierUtil script) throws RsbException {
		throw new RsbException("QueryExecutor", "Statements cannot be run yet: [" + script.getQueryText() + "].");
	}
}
