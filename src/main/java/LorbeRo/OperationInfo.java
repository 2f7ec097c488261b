package LorbeRo;

/** What a script declares: its HTTP methods and its properties. */
public class OperationInfo {
	public String methods = "";
	public String properties = "";
}
