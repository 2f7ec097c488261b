package LorbeRo;

import java.util.Hashtable;
import java.util.Stack;

/**
 * The state of a script session: its settings, the stack of script paths and input items, and
 * its variables. Running operations belongs to the script engine (issue 4): invoke refuses
 * until then.
 */
public class ExecutionContext {
	public static class Settings {
		public boolean enableCache;
		public boolean enableTrace;
		public boolean keepAlive;
		public String locationPath;
	}

	public static class Options {
		public boolean debug;
	}

	public Settings settings = new Settings();
	public Options options = new Options();
	public Stack<String> pathStack = new Stack<String>();
	final Stack<ItemData> inputs = new Stack<ItemData>();
	final Hashtable<String, String> variables = new Hashtable<String, String>();
	ItemData outputData = new ItemData();
	ItemData errorData = new ItemData();
	ResultStore resultStore;
	/** The services the session offers (set by its SessionHandler). */
	ServiceRegistry services;

	public ExecutionContext() {
		pathStack.push("");
		inputs.push(new ItemData());
	}

	public Settings getSettings() { return settings; }
	public ItemData getInputData() { return inputs.isEmpty() ? null : inputs.peek(); }
	public ItemData getOutputData() { return outputData; }
	public ItemData getErrorData() { return errorData; }
	public ResultStore getResultStore() { return resultStore; }
	public String getVariable(String name) { return variables.get(name); }
	public void pushInput(ItemData data) { inputs.push(data); }
	public void popInput() { inputs.pop(); }

	public void invoke(String operation, ItemData input, CallbackAdapter handler, ItemData output1, ItemData output2) throws RsbException {
		throw new RsbException("rsb:call", "The operation [" + operation + "] is not available.");
	}

	public void invoke(ItemReference operation, ItemData input, CallbackAdapter handler, ItemData output1, ItemData output2) throws RsbException {
		throw new RsbException("rsb:call", "The operation [" + operation.path + "] is not available.");
	}

	public void invokeAsync(String operation, ItemData input) throws RsbException {
		invoke(operation, input, null, null, null);
	}
}
