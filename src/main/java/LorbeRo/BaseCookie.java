package LorbeRo;

/**
 * Base of the small header and cookie values; subclasses copy themselves with clone().
 */
public class BaseCookie implements Cloneable {
}
