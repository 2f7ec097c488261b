package LorbeRo;

/**
 * Turns a parsed statement into the connection's script calls: the statement and its type
 * (1 text, 4 procedure).
 */
public class CommandBuilder {
	ODataConnection connection;
	private int commandType;
	private IdentifierUtil command;
	private final Object settings = new Object();

	public void setConnection(ODataConnection connection) {
		this.connection = connection;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public void setCommand(IdentifierUtil command) {
		this.command = command;
	}

	public Object getSettings() {
		return settings;
	}
}
