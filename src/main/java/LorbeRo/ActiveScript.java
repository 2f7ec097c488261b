package LorbeRo;

import java.util.Hashtable;
import java.util.List;

/** A prepared statement script: the table it reads, its call parameters, its result columns and the state of its paging. */
public class ActiveScript {
	public NextPageState nextPage;
	public String tableName;
	public Hashtable params;
	public List<Item> columns;

	public void close() {
		nextPage = null;
	}
}
