package LorbeRo;

/** Derby DDL from column facts, with the type names of a dialect. */
class DerbyDdlTranslator {

	/** The type of a column type name (int, long, string, datetime, ...); a string's length 0 or none is 2000. */
	static String translateColumnType(String type, String length, SqlDialect d) {
		String t = type.toLowerCase();
		if (t.equals("int") || t.equals("integer")) return d.integerTypeName();
		if (t.equals("long") || t.equals("bigint")) return d.bigintTypeName();
		if (t.equals("short") || t.equals("smallint")) return d.shortTypeName();
		if (t.equals("double") || t.equals("float")) return d.doubleTypeName();
		if (t.equals("datetime") || t.equals("timestamp")) return d.timestampTypeName();
		if (t.equals("time")) return d.timeTypeName();
		if (t.equals("bool") || t.equals("boolean")) return d.supportsBooleanType() ? "boolean" : d.smallintTypeName();
		if (t.equals("string") || t.equals("varchar")) {
			int n = length == null || length.isEmpty() ? 0 : Integer.parseInt(length);
			return d.varcharTypeName(n > 0 ? n : 2000);
		}
		return type;
	}

	/** The columns of the table the statement defines: "name" type [NOT NULL], comma-separated. */
	static String translateColumnDefinition(IdentifierUtil id, SqlDialect d) {
		StringBuilder sb = new StringBuilder();
		for (ColumnSpec c : id.getTableDefinition().columns) {
			if (sb.length() > 0) sb.append(", ");
			sb.append('"').append(c.name.replace("\"", "\"\"")).append("\" ").append(translateColumnType(c.dataType, "" + c.size, d));
			if (!c.nullable) sb.append(" NOT NULL");
		}
		return sb.toString();
	}
}
