package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/** The columns of a table (or of an index when unique is set). */
public class KeyInfo {
	public List<KeyColumn> columns = new ArrayList<KeyColumn>();
	public boolean unique;
	TableInfo tableInfo = new TableInfo();

	public List<KeyColumn> getColumns() {
		return columns;
	}

	public TableInfo getTableInfo() {
		return tableInfo;
	}

	public static class TableInfo {
		String linkedTable;
		List<KeyColumn> keyColumns;

		public String getLinkedTable() {
			return linkedTable;
		}

		public List<KeyColumn> getKeyColumns() {
			return keyColumns;
		}
	}
}
