package LorbeRo;

import java.util.List;

/** One PseudoColumns filter: table, column, and whether it adds, removes or is "*". */
public class FilterRule {
	public String table;
	public String column;
	public FilterAction action;
}
