package LorbeRo;

/** A column a prepared script fills in. */
public class ColumnFill {
	public String name;
}
