package LorbeRo;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A connection's script session: one ExecutionContext, its call handler and its request item,
 * which the scripts read as _connection (sys_connect puts the connection properties there).
 * Parameters become the input of the next script.
 */
public class SessionHandler {
	final String searchPath;
	final ServiceRegistry services;
	ExecutionContext context;
	CallHandlerImpl callHandler;
	RowWrapper item;
	ResultCollector collector;
	CallListener[] listeners;
	Hashtable params;
	ItemReference script;

	public SessionHandler(Object parent, String searchPath, ServiceRegistry services) {
		this.searchPath = searchPath;
		this.services = services;
		reset();
	}

	public SessionHandler() {
		this(null, null, null);
	}

	Item[] results;

	/** A session for the URL and user of a call (ProfileOperation runs the profile event in it). */
	public SessionHandler(String url, String user) {
		this(null, null, null);
		context.settings.url = url;
		context.settings.user = user;
	}

	/** Whether an operation of that name is registered. */
	public boolean hasOperation(String name) {
		return ExecutionContext.OPERATIONS.containsKey(name.toLowerCase());
	}

	/** Runs the operation on input; getResults then gives its records. */
	public void runOperation(String name, Item input) throws RsbException {
		Vector<ItemData> rows = context.run(context.resolveOperation(name), input.data);
		results = new Item[rows.size()];
		for (int i = 0; i < results.length; i++) results[i] = new Item(rows.get(i));
	}

	public Item[] getResults() { return results; }

	/** Starts a fresh context for the next call; the request item lasts as long as the session. */
	public void reset() {
		context = new ExecutionContext();
		context.services = services;
		callHandler = new CallHandlerImpl(context);
		setItem(item == null ? new RowWrapper(new ItemData()) : item);
		collector = null;
		listeners = null;
		params = null;
		script = null;
	}

	public CallHandler getCallHandler() { return callHandler; }
	public CallHandler newCallHandler() { return callHandler; }
	public Item getItem() { return item; }
	public Item newItem() { return new Item(); }
	public SessionHandler getRequestBuilder() { return this; }

	public void setItem(Item item) {
		this.item = (RowWrapper) item;
		context.connection = this.item.getData();
	}

	public void setCollector(ResultCollector collector) {
		this.collector = collector;
		context.resultStore = collector;
	}

	public void setListeners(CallListener[] listeners) { this.listeners = listeners; }

	/** Each parameter becomes a value of the script's input. */
	public void setParams(Hashtable params) {
		this.params = params;
		Item input = new Item(context.getInputData());
		for (Object e : params.entrySet()) {
			Map.Entry p = (Map.Entry) e;
			input.setValue(String.valueOf(p.getKey()), p.getValue() == null ? null : String.valueOf(p.getValue()));
		}
	}

	/** Runs the compiled script; its rows go to the collector. */
	public void setScript(ItemReference script) throws RsbException {
		this.script = script;
		context.invoke(script, null, null, null, null);
	}
}
