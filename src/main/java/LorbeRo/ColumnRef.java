package LorbeRo;

/**
 * A column named in a statement.
 */
public class ColumnRef {
}
