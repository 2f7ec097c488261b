package LorbeRo;

/**
 * Cloneable base.
 */
abstract class PropertyBase implements Cloneable {
}
