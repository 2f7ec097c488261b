/*
 * The actions a FilterRule takes on a column: add, remove or star.
 */
package LorbeRo;

public enum FilterAction {
	ADD, REMOVE, STAR
}
