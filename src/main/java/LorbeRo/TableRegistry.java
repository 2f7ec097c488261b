/*
 * Looks up the fixed column lists of a few built-in schema tables by name and turns each column
 * name into a ColumnInfo.
 */
package LorbeRo;

/**
 * The INFORMATION_SCHEMA tables the server answers itself, with their columns.
 */
class TableRegistry {
	/**
	 * Each row holds the table name at index 0 and its column names after it, so STATISTICS yields
	 * ten columns.
	 */
	private static final String[][] TABLES = {
			{ "TABLES", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "ENGINE", "VERSION", "ROW_FORMAT",
					"TABLE_ROWS", "AVG_ROW_LENGTH", "DATA_LENGTH", "MAX_DATA_LENGTH", "INDEX_LENGTH", "DATA_FREE",
					"CREATE_TIME", "TABLE_COLLATION", "CREATE_OPTIONS", "TABLE_COMMENT" },
			{ "VIEWS", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "VIEW_DEFINITION", "CHECK_OPTION",
					"IS_UPDATABLE", "DEFINER", "SECURITY_TYPE", "CHARACTER_SET_CLIENT", "COLLATION_CONNECTION" },
			{ "COLUMNS", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION",
					"IS_NULLABLE", "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "CHARACTER_OCTET_LENGTH",
					"NUMERIC_PRECISION", "NUMERIC_SCALE", "CHARACTER_SET_NAME", "COLLATION_NAME", "COLUMN_TYPE",
					"COLUMN_KEY", "EXTRA", "PRIVILEGES", "COLUMN_COMMENT" },
			{ "STATISTICS", "TABLE_CATALOG", "TABLE_CAT", "TABLE_SCHEMA", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
					"SEQ_IN_INDEX", "KEY_SEQ", "INDEX_NAME", "PK_NAME" } };

	/** The columns of the named table (any case), or null. */
	static ColumnInfo[] getColumns(String tableName) {
		for (String[] t : TABLES) {
			if (t[0].equalsIgnoreCase(tableName)) {
				// Index 0 is the table name, so the array is one shorter than the row; each column
				// name is passed as both ColumnInfo arguments.
				ColumnInfo[] cols = new ColumnInfo[t.length - 1];
				for (int i = 1; i < t.length; i++)
					cols[i - 1] = new ColumnInfo(t[i], t[i]);
				return cols;
			}
		}
		// A null tableName matches no row, since equalsIgnoreCase(null) is false, so it also ends
		// here.
		return null;
	}
}
