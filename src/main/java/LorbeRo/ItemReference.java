package LorbeRo;

/** A compiled script held in the script cache. */
public class ItemReference {
	public String path;
}
