package LorbeRo;

/**
 * Cloneable base.
 */
abstract class NodeBase implements Cloneable {
}
