package LorbeRo;

import java.util.List;

/**
 * Stand-in for LorbeRo/ODataConnection.java while that file does not compile: the members the
 * daemon's classes call, each refusing. Delete this file when ODataConnection.java leaves the
 * exclude list.
 */
class ODataConnection {
	private static Exception pending() {
		return new RsbException("ODataConnection", "The OData connection is not available in this build.");
	}

	public void setProperty(String name, String val) {
	}

	public void open() throws Exception {
		throw pending();
	}

	public List<Item> getTableSchema(String pattern) throws Exception {
		throw pending();
	}

	public List<Item> getViewSchema(String viewName) throws Exception {
		throw pending();
	}

	public List<Item> getColumns(String tableName, SchemaReader.SchemaType type) throws Exception {
		throw pending();
	}

	public List<Item> getProcedureParameters(String tableName) throws Exception {
		throw pending();
	}
}
