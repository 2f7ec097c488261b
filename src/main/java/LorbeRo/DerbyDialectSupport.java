/*
 * Derby variant of DialectSupport with no members, so callers get the inherited behavior
 * unchanged.
 */
package LorbeRo;

class DerbyDialectSupport
	extends DialectSupport {
}
