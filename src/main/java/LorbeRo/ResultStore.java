package LorbeRo;

/** Takes the records a session's script gives. */
public interface ResultStore {
	void store(ExecutionContext context, ItemData data) throws RsbException;
}
