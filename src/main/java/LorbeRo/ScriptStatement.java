package LorbeRo;

/** A compiled script element that can be run. */
public interface ScriptStatement {
	void execute(ExecutionContext ec) throws ConnectionException;
}
