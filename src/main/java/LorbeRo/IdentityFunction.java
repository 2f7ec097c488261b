package LorbeRo;

/**
 * SCOPE_IDENTITY(): the key of the row last inserted on the connection; before any insert the
 * function says so.
 */
public class IdentityFunction extends OperationHandler {
	final ODataConnection connection;

	public IdentityFunction(ODataConnection connection) {
		this.connection = connection;
	}

	public String handle(Item item, EvalContext ctx, String[] args, String[] types) throws RsbException {
		if (connection.lastIdentity == null) throw new RsbException("SCOPE_IDENTITY", "No row has been inserted on this connection.");
		return connection.lastIdentity;
	}
}
