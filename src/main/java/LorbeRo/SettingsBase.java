package LorbeRo;

import java.util.Vector;

/**
 * Base type of the settings classes: a record of named settings, read and written by name.
 */
public abstract class SettingsBase extends Record {
	/** The name scripts use for these settings. */
	String name;

	/** The settings for a target (these by default). */
	public Record forTarget(String target, boolean noChildTraversal) {
		return this;
	}

	public String getValue(String name, boolean options) {
		return get(name);
	}

	public Vector getPropertyNames(String pattern, boolean recursive) {
		return new Vector<String>(keySet());
	}

	public void setValue(String name, String value) throws RsbException {
		put(name, value);
	}
}
