package LorbeRo;

/**
 * The scripts embedded for a schema type. No scripts are embedded in this build, so every
 * script is looked for in the Location folder.
 */
public class ScriptInfo {
	final String schemaType;

	ScriptInfo(String schemaType) {
		this.schemaType = schemaType;
	}

	public static ScriptInfo forSchemaType(String schemaType) {
		return new ScriptInfo(schemaType);
	}

	public boolean hasScript(String name) {
		return findScriptName(name) != null;
	}

	public boolean containsScript(String name) {
		return hasScript(name);
	}

	public String[] getScriptNames() {
		return new String[0];
	}

	/** The embedded script name matching name (any case), or null. */
	public String findScriptName(String name) {
		for (String s : getScriptNames()) {
			if (s.equalsIgnoreCase(name)) return s;
		}
		return null;
	}
}
