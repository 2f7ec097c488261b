package LorbeRo;

/**
 * A column of a temp table: name, SQL type and size (-1 for none).
 */
public class ColumnInfo {
	private final String name;
	private final String type;
	private final int size;

	public ColumnInfo(String name, String type, int size) {
		this.name = name;
		this.type = type;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getSize() {
		return size;
	}
}
