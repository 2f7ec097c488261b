package LorbeRo;

/**
 * Base of the item records; subclasses copy themselves with clone().
 */
public class ItemBase implements Cloneable {
}
