package LorbeRo;

/**
 * SELECT @name, SELECT @@name or SELECT @@global.name (or session): the first variable named.
 */
class ShowVariableStatement extends QueryContext {
	private String scope;
	private String name;

	public ShowVariableStatement(TokenReader reader) {
		String v = reader.next().value;
		if (v.startsWith("@@")) {
			v = v.substring(2);
			int dot = v.indexOf('.');
			scope = dot < 0 ? "SESSION" : v.substring(0, dot).toUpperCase();
			name = v.substring(dot + 1);
		} else {
			scope = "@";
			name = v.substring(1);
		}
		skipRest(reader);
	}

	public String getScope() {
		return scope;
	}

	public String getName() {
		return name;
	}
}
