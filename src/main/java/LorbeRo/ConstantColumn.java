package LorbeRo;

/** A constant given in a script. */
public class ConstantColumn {
	public String text;
}
