package LorbeRo;

/**
 * Cloneable base.
 */
abstract class AttachmentBase implements Cloneable {
}
