package LorbeRo;

import java.sql.Types;

/**
 * Maps the source's type names to MySQL's: protocol type codes, DATA_TYPE and column types.
 */
class TypeMapper {
	private static final String[][] TYPES = {
			// source type, MySQL type code, MySQL type name, precision, scale
			{ "int", "3", "int", "10", "0" }, { "integer", "3", "int", "10", "0" }, { "long", "8", "bigint", "19", "0" },
			{ "bigint", "8", "bigint", "19", "0" }, { "short", "2", "smallint", "5", "0" },
			{ "smallint", "2", "smallint", "5", "0" }, { "tinyint", "1", "tinyint", "3", "0" },
			{ "bool", "1", "tinyint", "3", "0" }, { "boolean", "1", "tinyint", "3", "0" },
			{ "bit", "1", "tinyint", "3", "0" }, { "float", "4", "float", "12", "-1" },
			{ "real", "4", "float", "12", "-1" }, { "double", "5", "double", "22", "-1" },
			{ "decimal", "246", "decimal", "18", "4" }, { "numeric", "246", "decimal", "18", "4" },
			{ "date", "10", "date", "-1", "-1" }, { "time", "11", "time", "-1", "-1" },
			{ "datetime", "12", "datetime", "-1", "-1" }, { "timestamp", "7", "timestamp", "-1", "-1" },
			{ "binary", "252", "blob", "-1", "-1" }, { "varbinary", "252", "blob", "-1", "-1" } };

	private static String[] find(String typeName) {
		for (String[] t : TYPES)
			if (t[0].equalsIgnoreCase(typeName))
				return t;
		return null;
	}

	/** The protocol type code; other types are VAR_STRING (253). */
	static int typeCode(String typeName) {
		String[] t = find(typeName);
		return t == null ? ColumnInfo.TYPE_VAR_STRING : Integer.parseInt(t[1]);
	}

	/** DATA_TYPE; precisionScale receives precision and scale, -1 where the type has none. */
	static String dataType(String typeName, int[] precisionScale) {
		String[] t = find(typeName);
		precisionScale[0] = t == null ? -1 : Integer.parseInt(t[3]);
		precisionScale[1] = t == null ? -1 : Integer.parseInt(t[4]);
		return t == null ? "varchar" : t[2];
	}

	/** COLUMN_TYPE, e.g. varchar(20); unsigned is not written. */
	static String columnType(String typeName, int size, Boolean unsigned) {
		String[] t = find(typeName);
		return t == null ? "varchar(" + size + ")" : t[2];
	}

	/** The source type name of a java.sql.Types code. */
	static String typeName(int sqlType) {
		switch (sqlType) {
		case Types.INTEGER:
			return "int";
		case Types.BIGINT:
			return "long";
		case Types.SMALLINT:
			return "short";
		case Types.TINYINT:
			return "tinyint";
		case Types.BIT:
		case Types.BOOLEAN:
			return "bool";
		case Types.REAL:
			return "float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "double";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "decimal";
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.TIMESTAMP:
			return "datetime";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return "binary";
		default:
			return "string";
		}
	}
}
