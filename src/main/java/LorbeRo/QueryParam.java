package LorbeRo;

public class QueryParam {
	public String name;
	public String dataType;
	public Object value;
}
