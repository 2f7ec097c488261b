package LorbeRo;

/** A column computed by a formula. */
public class EvalContext extends ColumnRef {
}
