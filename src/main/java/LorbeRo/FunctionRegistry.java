package LorbeRo;

import java.util.Hashtable;

/** The SQL functions of a connection by upper-cased name. */
public class FunctionRegistry {
	final ODataConnection connection;
	final Hashtable<String, Object> functions = new Hashtable<String, Object>();
	boolean enabled;

	public FunctionRegistry(ODataConnection connection) {
		this.connection = connection;
	}

	public void register(String name, Object function) {
		functions.put(name.toUpperCase(), function);
	}

	/** Switches on the enhanced SQL functions. */
	public void enable() {
		enabled = true;
	}
}
