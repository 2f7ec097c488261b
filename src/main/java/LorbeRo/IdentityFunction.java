package LorbeRo;

/** SCOPE_IDENTITY(): the key of the row last inserted on the connection. */
public class IdentityFunction {
	final ODataConnection connection;

	public IdentityFunction(ODataConnection connection) {
		this.connection = connection;
	}
}
