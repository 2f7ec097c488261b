/*
 * Declares a HolderBase subtype that adds no members of its own.
 */
package LorbeRo;

class EmptyHolder extends HolderBase {};
