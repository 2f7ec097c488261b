package LorbeRo;

/** The schema row fields a result column is described by: name, java.sql.Types code, size. */
class SchemaMetadata {
	static final String[] COLUMN_SPECS = { "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE" };
}
