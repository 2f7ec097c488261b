package LorbeRo;

/**
 * An operation that a CallHandler runs: it reads the call's inputs and writes its output records.
 * Implementations name their entry point execute, process, search or runStep, and their rsb:info markup
 * describe or getDescription; each default gives the next one.
 */
public interface ItemReference {

	default void execute(CallHandler context) throws RsbException {
		process(context);
	}

	default void process(CallHandler context) throws RsbException {
		search(context);
	}

	default void search(CallHandler context) throws RsbException {
		runStep(context);
	}

	default void runStep(CallHandler context) throws RsbException {
		throw new RsbException("rsb:call", "The operation has no entry point.");
	}

	default String describe() {
		return getDescription();
	}

	default String getDescription() {
		return null;
	}
}
