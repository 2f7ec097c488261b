package LorbeRo;

import java.util.List;

/** Builds the script that runs a statement against a table. */
public class SchemaReader {
	public enum SchemaType { ADO_NET_SCHEMA, SYS_SCRIPT_SCHEMA }

	final ODataConnection connection;

	public SchemaReader(ODataConnection connection) {
		this.connection = connection;
	}

	public ActiveScript buildScript(IdentifierUtil script, List<ColumnFill> fills) throws RsbException {
		throw new RsbException("SchemaReader", "Statements cannot be prepared yet: [" + script.getQueryText() + "].");
	}
}
