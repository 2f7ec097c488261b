package LorbeRo;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * The state of a script session: its settings, the stack of script paths and input items, the
 * named items of the running script, and the records the running operation gives. Operations
 * are run by name (a registered operation or a script file) or by ItemReference.
 */
public class ExecutionContext {
	public static class Settings {
		public boolean enableCache;
		public boolean enableTrace;
		public boolean keepAlive;
		public String locationPath;
		/** The URL the session serves (its query string holds settings) and its user. */
		public String url;
		public String user;
	}

	public static class Options {
		public boolean debug;
	}

	public static class HttpContext {
		public String contentType;
	}

	/** The operations scripts call by name (the name is matched without regard to case). */
	static final Hashtable<String, Class<? extends ItemReference>> OPERATIONS = new Hashtable<String, Class<? extends ItemReference>>();
	static {
		OPERATIONS.put("odatagetmetadata", MetadataOperation.class);
		OPERATIONS.put("odatasearch", SearchEntity.class);
		OPERATIONS.put("odatainsert", RestEntityExecutor.class);
		OPERATIONS.put("odataupdate", SearchOperation.class);
		OPERATIONS.put("odatadelete", BulkDeleteCommand.class);
		OPERATIONS.put("odatacallfunction", FunctionCallOperation.class);
		OPERATIONS.put(ProfileOperation.OPERATION_NAME.toLowerCase(), ProfileOperation.class);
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
	/** The session's _connection item. */
	ItemData connection = new ItemData();
	// the running operation: its named items, current item and records
	Hashtable<String, ItemData> items = new Hashtable<String, ItemData>();
	ItemData current;
	Vector<ItemData> records = new Vector<ItemData>();
	ItemData record = new ItemData();
	int line;
	/** The HTTP side of a session: the content type _httpheaders sets, the stream a ResponseWriter writes, RemoteFeed's requests by FeedUtil.urlKey. */
	public HttpContext httpContext = new HttpContext();
	public java.io.OutputStream outputStream;
	public Hashtable<String, RequestInfo> requestInfos = new Hashtable<String, RequestInfo>();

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

	/** Starts the position record of a keyword; setLine then gives its line. */
	public void enterScope() { line = 0; }
	public void setLine(int line) { this.line = line; }

	/** The named item: _input (the operation's input), _connection, or one the script set; else null. */
	public ItemData getItem(String name) {
		if (name.equalsIgnoreCase("_input")) return getInputData();
		if (name.equalsIgnoreCase("_connection")) return connection;
		return items.get(name.toLowerCase());
	}

	/** The item an attribute without an item name refers to: the row being handled, else the input. */
	public ItemData getCurrentItem() {
		return current != null ? current : getInputData();
	}

	/** The value of a reference item.attr, or attr of the current item. */
	String resolve(String ref) {
		int dot = ref.indexOf('.');
		if (dot > 0 && getItem(ref.substring(0, dot)) != null) {
			return getItem(ref.substring(0, dot)).getValue(ref.substring(dot + 1));
		}
		return getCurrentItem().getValue(ref);
	}

	/** The current item's values (the first of each name) as a record. */
	public Record getRecord() {
		Record values = new Record();
		for (String name : getCurrentItem().getNames("*")) values.put(name, getCurrentItem().getValue(name));
		return values;
	}

	/** Adds a record to the running operation's output. */
	void push(ItemData row) {
		records.add(row);
	}

	/** Ends the record the running operation writes; an empty record is dropped. */
	void pushRecord() {
		if (!record.values.isEmpty()) records.add(record);
		record = new ItemData();
	}

	/** Runs an operation on input in a frame of its own and gives its records. */
	Vector<ItemData> run(ItemReference operation, ItemData input) throws RsbException {
		Hashtable<String, ItemData> savedItems = items;
		ItemData savedCurrent = current;
		Vector<ItemData> savedRecords = records;
		ItemData savedRecord = record;
		// the operation sees the caller's named items (such as _query)
		items = new Hashtable<String, ItemData>(savedItems);
		current = null;
		records = new Vector<ItemData>();
		record = new ItemData();
		pushInput(input == null ? new ItemData() : input);
		try {
			operation.execute(new CallHandlerImpl(this));
			pushRecord();
			return records;
		} finally {
			popInput();
			items = savedItems;
			current = savedCurrent;
			records = savedRecords;
			record = savedRecord;
		}
	}

	/** A registered operation by name, else the script file of that path. */
	ItemReference resolveOperation(String operation) throws RsbException {
		Class<? extends ItemReference> type = OPERATIONS.get(operation.toLowerCase());
		if (type != null) {
			try {
				return type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RsbException("rsb:call", "The operation [" + operation + "] cannot be created: " + e);
			}
		}
		ScriptLoader script = new ScriptLoader(operation);
		script.load(null, operation, new File(operation).getName(), null, null);
		return script;
	}

	public void invoke(String operation, ItemData input, CallbackAdapter handler, ItemData output1, ItemData output2) throws RsbException {
		invoke(resolveOperation(operation), input, handler, output1, output2);
	}

	/**
	 * Runs the operation on input (null: the current input). Its records go to the callback when
	 * one is given, else the first two to output1 and output2 when given, else to the result store.
	 */
	public void invoke(ItemReference operation, ItemData input, CallbackAdapter handler, ItemData output1, ItemData output2) throws RsbException {
		Vector<ItemData> rows = run(operation, input == null ? getInputData() : input);
		if (handler != null && handler.callback != null) {
			for (ItemData row : rows) handler.deliver(row);
		} else if (output1 != null) {
			List<ItemData> outs = new ArrayList<ItemData>();
			outs.add(output1);
			outs.add(output2);
			for (int i = 0; i < 2 && i < rows.size(); i++) {
				if (outs.get(i) != null) outs.get(i).values.putAll(ItemData.copy(rows.get(i), true).values);
			}
		} else if (resultStore != null) {
			for (ItemData row : rows) resultStore.store(this, row);
		}
	}

	public void invokeAsync(String operation, ItemData input) throws RsbException {
		invoke(operation, input, null, null, null);
	}
}
