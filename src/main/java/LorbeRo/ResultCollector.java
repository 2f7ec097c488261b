package LorbeRo;

import java.util.Vector;

/** Collects the rows a script call gives. */
public class ResultCollector {
	final CallHandler handler;
	final boolean usingInfo;
	final Vector rows = new Vector();

	public ResultCollector(CallHandler handler, boolean usingInfo) {
		this.handler = handler;
		this.usingInfo = usingInfo;
	}

	public Vector getRows() {
		return rows;
	}

	public Item getLastRow() {
		return rows.isEmpty() ? null : (Item) rows.lastElement();
	}

	public void clear() {
		rows.clear();
	}
}
