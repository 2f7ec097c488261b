package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT: its column references and table. As a subquery, the SELECT keyword is read; the rest
 * of the statement is its text.
 */
public class DerivedSelect extends QueryContext {
	public List<ColumnRef> columns = new ArrayList<ColumnRef>();
	public ArrayList<ColumnRef> columnRefs = (ArrayList<ColumnRef>) columns;
	public ResultHandler resultFilter;

	/** A SELECT the SQL layer's parser fills in. */
	public DerivedSelect() {
	}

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
