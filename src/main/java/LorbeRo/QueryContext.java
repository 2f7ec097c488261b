package LorbeRo;

/** The statement being run, as seen by the schema code. */
public class QueryContext {
	public String tableName;
}
