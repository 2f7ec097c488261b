package LorbeRo;

/**
 * A statement to run: SQL text, or the name of a procedure.
 */
class IdentifierUtil {
	public final String text;
	public final boolean procedure;

	private IdentifierUtil(String text, boolean procedure) {
		this.text = text;
		this.procedure = procedure;
	}

	static IdentifierUtil forQuery(String sql) {
		return new IdentifierUtil(sql, false);
	}

	static IdentifierUtil forProcedure(String name) {
		return new IdentifierUtil(name, true);
	}
}
