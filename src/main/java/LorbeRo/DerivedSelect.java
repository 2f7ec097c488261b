package LorbeRo;

/**
 * A subquery: the SELECT keyword is read; the rest of the statement is its text.
 */
class DerivedSelect extends QueryContext {
	public DerivedSelect(TokenReader reader) {
		int from = reader.position();
		skipRest(reader);
		text = "SELECT " + reader.getSql().substring(from).replaceFirst(";.*$", "").trim();
	}

	@Override
	public String toSql(SqlFormatter formatter) {
		return "(" + text + ")";
	}
}
