/*
 * Two integer constants for an off/on flag value, 0 and 1.
 */
package LorbeRo;

class Modes {
    final static int NO_FLAG = 0;
    final static int FLAG = 1;
}
