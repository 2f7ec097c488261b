package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call in a statement (a formula column): its argument expressions, each a column
 * reference or a constant.
 */
public class EvalContext extends ColumnRef {
	/** The SQL name of the function called. */
	public String function;
	public List<Object> arguments = new ArrayList<Object>();
}
