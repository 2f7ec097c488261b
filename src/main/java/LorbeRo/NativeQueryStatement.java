package LorbeRo;

import java.util.Vector;

/**
 * A query passed to the source as written, or a procedure with its parameter values.
 */
class NativeQueryStatement extends QueryContext {
	private final String sql;
	private final String name;
	private final Vector parameters;

	NativeQueryStatement(String sql, String name, Vector parameters) {
		this.sql = sql;
		this.name = name;
		this.parameters = parameters;
	}

	public String getSql() {
		return sql;
	}

	public String getName() {
		return name;
	}

	public Vector getParameters() {
		return parameters;
	}
}
