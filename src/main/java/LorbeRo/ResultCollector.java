package LorbeRo;

import java.util.Vector;

/** Collects the rows a script call gives. */
public class ResultCollector implements ResultStore {
	final CallHandler handler;
	final boolean usingInfo;
	Vector rows = new Vector();

	public ResultCollector(CallHandler handler, boolean usingInfo) {
		this.handler = handler;
		this.usingInfo = usingInfo;
	}

	public void store(ExecutionContext context, ItemData data) {
		rows.add(new RowWrapper(data));
	}

	public Vector getRows() {
		return rows;
	}

	public Item getLastRow() {
		return rows.isEmpty() ? null : (Item) rows.lastElement();
	}

	/** Starts a new list: the rows already taken by getRows stay as they are. */
	public void clear() {
		rows = new Vector();
	}
}
