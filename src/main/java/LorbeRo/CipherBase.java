package LorbeRo;

/**
 * Common base type of the static block cipher routines.
 */
public abstract class CipherBase {
}
