package LorbeRo;

/**
 * Writes names for generated SQL in the server's quoting.
 */
class SqlFormatter {
	public String quoteName(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
}
