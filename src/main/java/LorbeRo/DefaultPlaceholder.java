/*
 * Subclass of Placeholder that adds no members or behavior of its own.
 */
package LorbeRo;

class DefaultPlaceholder extends Placeholder {
}
