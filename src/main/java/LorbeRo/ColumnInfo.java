package LorbeRo;

/**
 * A result column as the MySQL protocol describes it. key is the row value's name, name the
 * label the client sees; values are sent as utf8 text.
 */
class ColumnInfo {
	static final int TYPE_VAR_STRING = 253;

	String name;
	String table;
	String orgTable;
	String key;
	String orgName;
	int metadata;
	int length;
	int type;
	int flags;
	int decimals;

	public ColumnInfo(String name, String table, String orgTable, String key, String orgName, int metadata,
			int length, int type, int flags, int decimals) {
		this.name = name;
		this.table = table;
		this.orgTable = orgTable;
		this.key = key;
		this.orgName = orgName;
		this.metadata = metadata;
		this.length = length;
		this.type = type;
		this.flags = flags;
		this.decimals = decimals;
	}

	/** A text column labelled name that shows the row value called key. */
	ColumnInfo(String key, String name) {
		this(name, "", "", key, key, 0, 255, TYPE_VAR_STRING, 0, 0);
	}

	/** A column of a temp table: its SQL type and size (-1: none). */
	String typeName;

	public ColumnInfo(String name, String typeName, int size) {
		this(name, "", "", name, name, 0, size, TYPE_VAR_STRING, 0, 0);
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getSize() {
		return length;
	}

	public String getName() {
		return name;
	}

	public String getColumnName() {
		return orgName;
	}

	public int getType() {
		return type;
	}

	static ColumnInfo copy(ColumnInfo c) {
		return new ColumnInfo(c.name, c.table, c.orgTable, c.key, c.orgName, c.metadata, c.length, c.type, c.flags,
				c.decimals);
	}

	static ColumnInfo withAlias(ColumnInfo c, String name, String key) {
		ColumnInfo a = copy(c);
		a.name = name;
		a.key = key;
		return a;
	}
}
