package LorbeRo;

/**
 * A WHERE or LIKE condition. A single "name = value" or "name LIKE pattern" is kept as its parts;
 * the text of a WHERE condition is kept whole.
 */
class FilterClause {
	public String column;
	public String operator;
	public String value;
	private String sql;

	static FilterClause like(String pattern) {
		FilterClause f = new FilterClause();
		f.operator = "LIKE";
		f.value = pattern;
		return f;
	}

	/** Reads the condition up to ORDER, GROUP, LIMIT or the end. */
	static FilterClause parse(TokenReader reader) {
		FilterClause f = new FilterClause();
		int from = reader.position();
		int count = 0;
		String[] parts = new String[3];
		while (!reader.atEnd() && !reader.peek().equals("ORDER") && !reader.peek().equals("GROUP")
				&& !reader.peek().equals("LIMIT")) {
			ScriptConstant t = reader.next();
			if (count < 3)
				parts[count] = t.value;
			count++;
		}
		f.sql = reader.getSql().substring(from, reader.position()).trim();
		if (count == 3 && ("=".equals(parts[1]) || "LIKE".equalsIgnoreCase(parts[1]))) {
			f.column = parts[0];
			f.operator = parts[1].toUpperCase();
			f.value = parts[2];
		}
		return f;
	}

	public String toSql() {
		return sql;
	}
}
