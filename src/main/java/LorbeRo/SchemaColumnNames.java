package LorbeRo;

/**
 * Names of the schema values the connection gives for its tables, columns and keys: the schema
 * and table name (in table, column and key items), the column name, position, nullability, type
 * name, and IsKey for a key column (one key column is unique).
 */
class SchemaColumnNames {
	static final String TABLE_SCHEMA = "TABLE_SCHEM";
	static final String TABLE_NAME = "TABLE_NAME";
	static final String TABLE_TYPE = "TABLE_TYPE";
	static final String BASE_SCHEMA_NAME = "TABLE_SCHEM";
	static final String BASE_TABLE_NAME = "TableName";
	static final String COLUMN_NAME = "ColumnName";
	static final String COLUMN_ORDINAL = "ORDINAL_POSITION";
	static final String ALLOW_DB_NULL = "IS_NULLABLE";
	static final String IS_UNIQUE = "IsKey";
	static final String DATA_TYPE = "DataType";
}
