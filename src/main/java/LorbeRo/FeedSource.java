package LorbeRo;

/** Where a feed's records come from. */
public interface FeedSource {
	void load(ExecutionContext context, boolean background) throws ConnectionException;

	OperationInfo getInfo(ExecutionContext context) throws ConnectionException;
}
