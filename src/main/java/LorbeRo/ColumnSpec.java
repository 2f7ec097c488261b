package LorbeRo;

import java.sql.Types;

/** A result column: name, size and java.sql.Types code, plus the facts of a CREATE TABLE column. */
public class ColumnSpec {
	public String name;
	public int size;
	public int sqlType;
	public String dataType;
	public boolean isKey;
	public boolean nullable = true;
	public String defaultValue;
	public boolean autoIncrement;

	public ColumnSpec(String name, int size, int sqlType) {
		this.name = name;
		this.size = size;
		this.sqlType = sqlType;
		this.dataType = getRsbDataType();
	}

	/** The script data type name of the SQL type. */
	public String getRsbDataType() {
		switch (sqlType) {
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return "int";
		case Types.BIGINT: return "long";
		case Types.BIT: case Types.BOOLEAN: return "bool";
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return "double";
		case Types.DECIMAL: case Types.NUMERIC: return "decimal";
		case Types.TIMESTAMP: return "datetime";
		case Types.DATE: return "date";
		case Types.TIME: return "time";
		default: return "string";
		}
	}
}
