package LorbeRo;

/** An optional query provider named by the QueryProcessor setting. */
public abstract class QueryProcessor {
	public ODataConnection connection;
	public abstract void setConnection(ODataConnection connection);
	public abstract void initialize() throws Exception;
	public abstract void close() throws Exception;
}
