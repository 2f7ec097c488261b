/*
 * A checked exception with no fields or constructors of its own.
 */
package LorbeRo;

class WriteException extends Exception {
}
