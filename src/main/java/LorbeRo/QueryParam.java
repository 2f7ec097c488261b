/*
 * Named query parameter; the constructor leaves dataType null and direction 0.
 */
package LorbeRo;

public class QueryParam {
	public String name;
	public String dataType;
	public Object value;
	/** 0 input, 1 output. */
	public int direction;

	public QueryParam(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
