package LorbeRo;

import java.util.Collection;

/**
 * A table statement; an input table lists the variables (or registered names) whose values form
 * its one row, each a ColumnRef with its source and result column name.
 */
class TableStatement extends QueryContext {
	boolean isInputTable;
	Collection columnRefs;
}
