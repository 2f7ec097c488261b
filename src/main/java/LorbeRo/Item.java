package LorbeRo;

/**
 * A record of named string values (a schema row, an operation's input or output).
 */
class Item extends BasicRow {
	public String getValue(String name) throws RsbException {
		return get(name);
	}

	public void setValue(String name, String value) throws RsbException {
		put(name, value);
	}
}
