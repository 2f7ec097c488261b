package LorbeRo;

import java.util.Vector;

/** One call of an operation from a script path; its results are ItemData rows. */
public class Invocation {
	public static final int DIRECT = 1;
	public int mode;
	public boolean hasInput;
	final ExecutionContext session;
	final String path;
	final String operation;
	final ItemReference reference;
	final Vector results = new Vector();

	public Invocation(ExecutionContext session, String path, String operation) {
		this.session = session;
		this.path = path;
		this.operation = operation;
		this.reference = null;
	}

	public Invocation(ExecutionContext session, String path, ItemReference reference) {
		this.session = session;
		this.path = path;
		this.operation = null;
		this.reference = reference;
	}

	private void run(ExecutionContext ctx, ItemData output) throws RsbException {
		ItemData input = hasInput ? ctx.getInputData() : null;
		if (reference != null) ctx.invoke(reference, input, null, output, null);
		else ctx.invoke(operation, input, null, output, null);
	}

	public void execute(ExecutionContext ctx) throws RsbException {
		run(ctx, null);
	}

	public void executeWithOutput(ExecutionContext ctx, ItemData output) throws RsbException {
		run(ctx, output);
	}

	public Vector getResults() {
		return results;
	}
}
