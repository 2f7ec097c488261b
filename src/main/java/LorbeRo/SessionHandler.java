package LorbeRo;

import java.util.Hashtable;

/** A connection's script session: one ExecutionContext, its call handler and its request item. */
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

	/** Starts a fresh context and request item for the next call. */
	public void reset() {
		context = new ExecutionContext();
		context.services = services;
		callHandler = new CallHandlerImpl(context);
		item = new RowWrapper(new ItemData());
		collector = null;
		listeners = null;
		params = null;
		script = null;
	}

	public CallHandler getCallHandler() { return callHandler; }
	public Item getItem() { return item; }
	public Item newItem() { return new Item(); }
	public SessionHandler getRequestBuilder() { return this; }
	public void setItem(Item item) { this.item = (RowWrapper) item; }
	public void setCollector(ResultCollector collector) { this.collector = collector; }
	public void setListeners(CallListener[] listeners) { this.listeners = listeners; }
	public void setParams(Hashtable params) { this.params = params; }
	public void setScript(ItemReference script) { this.script = script; }
}
