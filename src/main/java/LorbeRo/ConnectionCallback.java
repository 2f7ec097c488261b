package LorbeRo;

/** Gives a script call its connection. */
public class ConnectionCallback implements CallListener {
	final ODataConnection connection;

	public ConnectionCallback(ODataConnection connection) {
		this.connection = connection;
	}
}
