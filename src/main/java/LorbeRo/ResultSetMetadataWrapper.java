package LorbeRo;

import java.util.Hashtable;

/**
 * Result-set metadata that can also give a column's schema row (COLUMN_NAME, TYPE_NAME, ...).
 */
abstract class ResultSetMetadataWrapper implements java.sql.ResultSetMetaData {
	/** The schema row of column i (from 1), or null to use the JDBC metadata. */
	public abstract Hashtable getColumnInfo(int i);
}
