/*
 * Builds the column sets of SHOW results as static ColumnInfo arrays, each made by of from
 * alternating key and label strings. A few methods build sets that depend on a FULL flag or give
 * the first column an orgName.
 */
package LorbeRo;

/**
 * The column sets of the SHOW results. Each column is given as row value name and label.
 */
class SchemaColumns {
	static final ColumnInfo[] CHARSETS = of("CHARSET", "Charset", "DESCRIPTION", "Description",
			"DEFAULT_COLLATION", "Default collation", "MAXLEN", "Maxlen");
	static final ColumnInfo[] COLLATIONS = of("COLLATION", "Collation", "CHARSET", "Charset", "ID", "Id",
			"DEFAULT", "Default", "COMPILED", "Compiled", "SORTLEN", "Sortlen");
	static final ColumnInfo[] TABLE_DETAILS = of("TABLE", "Table", "NON_UNIQUE", "Non_unique", "KEY_NAME",
			"Key_name", "SEQ_IN_INDEX", "Seq_in_index", "COLUMN_NAME", "Column_name", "COLLATION", "Collation",
			"CARDINALITY", "Cardinality", "SUB_PART", "Sub_part", "PACKED", "Packed", "NULL", "Null", "INDEX_TYPE",
			"Index_type", "COMMENT", "Comment", "INDEX_COMMENT", "Index_comment");
	static final ColumnInfo[] VIEWS = of("TABLE_NAME", "Name", "TABLE_TYPE", "Table_type");
	static final ColumnInfo[] PROCEDURES = of("DB", "Db", "NAME", "Name", "TYPE", "Type", "DEFINER", "Definer",
			"MODIFIED", "Modified", "CREATED", "Created", "SECURITY_TYPE", "Security_type", "COMMENT", "Comment");
	static final ColumnInfo[] CREATE_TABLE = of("TABLE", "Table", "CREATE_TABLE", "Create Table");
	static final ColumnInfo[] TABLE_STATUS = of("NAME", "Name", "ENGINE", "Engine", "COMMENT", "Comment");
	static final ColumnInfo[] VARIABLES = of("VARIABLE_NAME", "Variable_name", "VALUE", "Value");

	private static ColumnInfo[] of(String... keysAndNames) {
		// Strings are read two at a time, key then label; with an odd count the integer division
		// drops the last string, so 5 strings give 2 columns.
		ColumnInfo[] cols = new ColumnInfo[keysAndNames.length / 2];
		for (int i = 0; i < cols.length; i++)
			cols[i] = new ColumnInfo(keysAndNames[2 * i], keysAndNames[2 * i + 1]);
		return cols;
	}

	/**
	 * The key and the label are the same string, giving a one-column set.
	 */
	static ColumnInfo[] singleColumn(String name) {
		return of(name, name);
	}

	/** SHOW [FULL] COLUMNS. */
	static ColumnInfo[] columns(boolean full) {
		// FULL adds COLLATION, PRIVILEGES and COMMENT, giving nine columns instead of six.
		if (full)
			return of("FIELD", "Field", "TYPE", "Type", "COLLATION", "Collation", "NULL", "Null", "KEY", "Key",
					"DEFAULT", "Default", "EXTRA", "Extra", "PRIVILEGES", "Privileges", "COMMENT", "Comment");
		return of("FIELD", "Field", "TYPE", "Type", "NULL", "Null", "KEY", "Key", "DEFAULT", "Default", "EXTRA",
				"Extra");
	}

	static ColumnInfo[] named(String key, String name, String orgName) {
		ColumnInfo c = new ColumnInfo(key, name);
		// orgName is set on the column after it is built, since it is not passed to the
		// constructor.
		c.orgName = orgName;
		return new ColumnInfo[] { c };
	}

	/** SHOW [FULL] TABLES: the table name, and its type when full. */
	static ColumnInfo[] tableList(boolean full, String key, String name, String orgName) {
		// Reuses named for the first column; a full listing appends a fixed TABLE_TYPE column
		// labeled Table_type.
		ColumnInfo c = named(key, name, orgName)[0];
		return full ? new ColumnInfo[] { c, new ColumnInfo("TABLE_TYPE", "Table_type") } : new ColumnInfo[] { c };
	}
}
