package LorbeRo;

/** Turns a parsed statement into the connection's script calls. */
public class CommandBuilder {
	ODataConnection connection;

	public void setConnection(ODataConnection connection) {
		this.connection = connection;
	}
}
