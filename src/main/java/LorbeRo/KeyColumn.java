package LorbeRo;

/** One column of a cached table's schema: its cache name, its source name and data type. */
public class KeyColumn {
	String name;
	String sourceName;
	String dataType;
	int size;
	boolean key;

	public String getName() {
		return name;
	}

	public String getColumnName() {
		return name;
	}

	public String getSourceName() {
		return sourceName;
	}

	public boolean isKey() {
		return key;
	}
}
