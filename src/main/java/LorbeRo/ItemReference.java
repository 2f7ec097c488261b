package LorbeRo;

/** An operation a script calls: a Java operation or a compiled script. */
public interface ItemReference {
	/** The rsb:info markup of its inputs and outputs. */
	String describe();

	void execute(CallHandler handler) throws RsbException;
}
