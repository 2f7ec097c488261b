package LorbeRo;

/**
 * One result row: values by column name.
 */
interface Row {
	void put(String name, String value) throws RowException;

	String get(String name) throws RowException;
}
