/*
 * Derby subclass of DialectCompanion that declares no members, so its behavior comes entirely from
 * the parent.
 */
package LorbeRo;

class DerbyCompanion extends DialectCompanion {


	}
