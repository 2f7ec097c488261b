package LorbeRo;

/**
 * An operation that opens data connections of its own: configure gives each one, before it opens,
 * what the operation adds to it (nothing by default); run is its entry point.
 */
public abstract class Connection2 {

	public void configure(ODataConnection conn) throws RsbException {
	}

	public abstract void run(CallHandler ctx) throws RsbException;

	public void runStep(CallHandler ctx) throws RsbException {
		run(ctx);
	}
}
