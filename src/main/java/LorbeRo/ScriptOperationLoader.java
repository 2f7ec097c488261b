package LorbeRo;

/** Compiles a script from its text. */
class ScriptOperationLoader {
	/** The compiled script; null until load. */
	ScriptLoader script;

	ScriptOperationLoader(Object owner) {
	}

	/** Compiles data, the text of the script at path. */
	void load(String folder, String path, String data, Object input, Object output) throws RsbException {
		ScriptLoader loaded = new ScriptLoader(path);
		loaded.text = data;
		loaded.root = ScriptLoader.compile(data, path);
		script = loaded;
	}
}
