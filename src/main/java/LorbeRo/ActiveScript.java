package LorbeRo;

/**
 * A prepared statement script, with the state of its paging; run, it is the outcome: rows to
 * move through, or a count.
 */
public class ActiveScript {
	public NextPageState nextPage;

	public void close() {
		nextPage = null;
	}

	/** A script with no rows has none to move to. */
	public boolean moveNext() throws Exception {
		return false;
	}

	public int getRecordsAffected() {
		return 0;
	}
}
