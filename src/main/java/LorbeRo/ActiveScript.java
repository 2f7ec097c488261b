package LorbeRo;

import java.util.Hashtable;
import java.util.List;

/**
 * A prepared statement script: the table it reads, its call parameters, its result columns and the
 * state of its paging; run, it is the outcome: rows to move through, or a count.
 */
public class ActiveScript {
	public NextPageState nextPage;
	public String tableName;
	public Hashtable params;
	public List<Item> columns;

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
