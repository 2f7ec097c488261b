package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/** A SELECT: its column references and table. */
public class DerivedSelect {
	public List<ColumnRef> columns = new ArrayList<ColumnRef>();
	public ArrayList<ColumnRef> columnRefs = (ArrayList<ColumnRef>) columns;
	public String tableName;
	public ResultHandler resultFilter;
}
