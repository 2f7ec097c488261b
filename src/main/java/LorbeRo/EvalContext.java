package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call in a statement (a formula column): its argument expressions, each a column
 * reference or a constant.
 */
public class EvalContext extends ColumnRef {
	public List<Object> arguments = new ArrayList<Object>();
}
