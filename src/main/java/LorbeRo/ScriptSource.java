package LorbeRo;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** The statement a call runs for, with its parameters and the columns read for its tables. */
public class ScriptSource implements CallListener {
	public Map<String, List<Item>> columnCache = new Hashtable<String, List<Item>>();
	IdentifierUtil script;
	Hashtable params;

	public IdentifierUtil getScript() {
		return script;
	}

	public void setParams(Hashtable params) {
		this.params = params;
	}
}
