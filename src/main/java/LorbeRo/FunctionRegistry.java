/*
 * Names are upper-cased on the way in and on lookup, so register and get agree whatever the case.
 * A later register of a name replaces the earlier entry, and enable adds the built-ins over any
 * function already under those names.
 */
package LorbeRo;

import java.util.Hashtable;

/**
 * The SQL functions a connection knows, by SQL name (case does not matter). The built-in
 * functions are known only once the registry is enabled (SupportEnhancedSQL).
 */
public class FunctionRegistry {
	private final Object connection;
	/**
	 * Hashtable takes no null key or value, so registering a null function throws
	 * NullPointerException.
	 */
	private final Hashtable<String, OperationHandler> functions = new Hashtable<String, OperationHandler>();

	public FunctionRegistry(Object connection) {
		this.connection = connection;
	}

	public void register(String name, OperationHandler function) {
		functions.put(name.toUpperCase(), function);
	}

	/**
	 * A Describable is wrapped in FunctionColumnInfo under the upper-cased name.
	 */
	public void register(String name, Describable function) {
		register(name, new FunctionColumnInfo(name.toUpperCase(), function));
	}

	/**
	 * Null for an unknown name; FormulaColumn.function turns that into an unknown-function error.
	 */
	public OperationHandler get(String name) {
		return functions.get(name.toUpperCase());
	}

	public void enable() {
		// CAST is registered under the name its class declares.
		register(CastFunction.FUNCTION_NAME, new CastFunction());
		register("CEILING", new CeilingFunction());
		register("COLLATION_NAME", new CollationNameFunction());
		register("CURRENT_DATE", new CurrentDateFunction());
		register("DATETIME2FROMPARTS", new DateTime2FromParts());
		register("DATETIMEFROMPARTS", new DateTimeFromPartsFunction());
		register("FLOOR", new FloorFunction());
		register("LEFTPAD", new LeftPadFunction());
		register("PATINDEX", new PatIndexFunction());
		register("SYSDATETIME", new SysDateTimeFunction());
		register("TAN", new TanFunction());
		register("UNICODE", new UnicodeFunction());
		register("UPPER", new UpperFunction());
	}
}
