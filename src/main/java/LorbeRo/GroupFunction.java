package LorbeRo;

/**
 * An aggregate function, which takes the group of rows as an extra parameter.
 */
public interface GroupFunction extends Describable {
}
