package LorbeRo;

/** Keeps the input of a call (e.g. for a bulk copy). */
public interface ResultStore {
	void store(ExecutionContext session, ItemData data) throws RsbException;
}
