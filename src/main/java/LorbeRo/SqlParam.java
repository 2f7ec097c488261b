package LorbeRo;

/** A JDBC statement parameter: its java.sql.Types code, value and optional name. */
public class SqlParam {
	int sqlType;
	Object value;
	String name;

	public SqlParam(int sqlType, Object value) {
		this.sqlType = sqlType;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}
}
