package LorbeRo;

import java.util.Vector;

/**
 * One direct run of an operation for CallHandlerImpl.callOperation. Its results are a status item
 * followed by the operation's records.
 */
public class Invocation {
	public static final int DIRECT = 1;
	public int mode;
	public boolean hasInput;
	final String path;
	final String name;
	final ItemReference reference;
	Vector<ItemData> results;

	public Invocation(ExecutionContext context, String path, String operation) {
		this.path = path;
		this.name = operation;
		this.reference = null;
	}

	public Invocation(ExecutionContext context, String path, ItemReference operation) {
		this.path = path;
		this.name = null;
		this.reference = operation;
	}

	public void execute(ExecutionContext context) throws RsbException {
		executeWithOutput(context, new ItemData());
	}

	/** Runs on the pushed input when hasInput, else on an empty item; status is the status item. */
	public void executeWithOutput(ExecutionContext context, ItemData status) throws RsbException {
		if (name == null && reference == null) {
			throw new RsbException("rsb:call", "The operation must be specified.");
		}
		ItemReference op = reference != null ? reference : context.resolveOperation(name);
		context.pathStack.push(path);
		try {
			results = new Vector<ItemData>();
			results.add(status);
			results.addAll(context.run(op, hasInput ? context.getInputData() : new ItemData()));
		} finally {
			context.pathStack.pop();
		}
	}

	public Vector getResults() {
		return results;
	}
}
