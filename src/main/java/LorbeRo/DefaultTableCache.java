/*
 * Declares a package-private subclass of CodecBase2 that adds no members.
 */
package LorbeRo;

class DefaultTableCache extends CodecBase2 {
}
