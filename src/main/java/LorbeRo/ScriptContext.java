package LorbeRo;

import java.util.Hashtable;

/**
 * The names a client session's script sees: its variables (@name), system variables (@@name) and
 * the statements registered for the client (by their text). Names are matched without regard to
 * case.
 */
class ScriptContext {
	final Scope variables = new Scope();
	final Scope globals = new Scope();
	final Scope tables = new Scope();
	/** The session's id, written into the handles it sends. */
	int session;

	static class Scope {
		private final Hashtable<String, Binding> names = new Hashtable<String, Binding>();
		private short versions;

		Binding lookup(String name) {
			return names.get(name.toLowerCase());
		}

		/** A TypeInfo declares the name; any other value is assigned to a declared name. */
		void set(String name, Object value) throws ScriptException {
			Binding b = lookup(name);
			if (value instanceof TypeInfo)
				names.put(name.toLowerCase(), new Binding((TypeInfo) value, null));
			else if (b == null)
				throw new ScriptException(16, Messages.unresolvedName(name));
			else
				b.handle = value;
		}

		/** Keeps a statement's arguments under its text; gives its version, counting from 1. */
		short register(String text, String arguments) {
			String value = arguments == null ? "" : arguments;
			names.put(text.toLowerCase(), new Binding(TypeInfo.parse("nvarchar(" + value.length() + ")"), value));
			return ++versions;
		}
	}
}
