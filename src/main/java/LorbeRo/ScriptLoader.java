package LorbeRo;

/** Loads a script file for a session. Running scripts belongs to the script engine (issue 4). */
public class ScriptLoader {
	public static class Reader {
		final ScriptLoader loader;
		Reader(ScriptLoader loader) { this.loader = loader; }

		public OperationInfo readInfo() throws RsbException {
			throw new RsbException("ScriptLoader", "Scripts cannot be read yet: [" + loader.path + "].");
		}
	}

	final String path;
	public Reader reader = new Reader(this);

	public ScriptLoader(String path) {
		this.path = path;
	}

	public void load(String folder, String file, String name, Object input, Object output) throws RsbException {
		throw new RsbException("ScriptLoader", "Scripts cannot be loaded yet: [" + file + "].");
	}

	public void parse() throws RsbException {
		reader.readInfo();
	}

	public void run(ExecutionContext ctx) throws RsbException {
		throw new RsbException("ScriptLoader", "Scripts cannot be run yet: [" + path + "].");
	}
}
