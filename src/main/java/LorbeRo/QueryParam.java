package LorbeRo;

/**
 * A named parameter value of a statement.
 */
class QueryParam {
	public final String name;
	public final String value;

	public QueryParam(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
