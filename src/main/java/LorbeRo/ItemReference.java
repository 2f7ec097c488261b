package LorbeRo;

/**
 * An operation that a CallHandler runs: it reads the call's inputs and writes its output records.
 */
public interface ItemReference {

	void execute(CallHandler context) throws RsbException;
}
