package LorbeRo;

public class QueryParam {
	public String name;
	public String dataType;
	public Object value;

	public QueryParam(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
