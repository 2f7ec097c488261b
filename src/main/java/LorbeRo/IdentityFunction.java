package LorbeRo;

/**
 * SCOPE_IDENTITY(): the key of the row last inserted on the connection. Inserts come with the
 * data-change work (J6); until then no row has been inserted and the function says so.
 */
public class IdentityFunction extends OperationHandler {
	final ODataConnection connection;

	public IdentityFunction(ODataConnection connection) {
		this.connection = connection;
	}

	public String handle(Item item, EvalContext ctx, String[] args, String[] types) throws RsbException {
		throw new RsbException("SCOPE_IDENTITY", "No row has been inserted on this connection.");
	}
}
