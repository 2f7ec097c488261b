/*
 * Tells a ColumnRef that names a table column from one holding a constant.
 */
package LorbeRo;

public enum ColumnKind {
	Column, Constant
}
