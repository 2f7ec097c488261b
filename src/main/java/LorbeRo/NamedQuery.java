/*
 * Gives a query a name that callers can read back and replace.
 */
package LorbeRo;

interface NamedQuery {
	String getQueryName();

	void setQueryName(String name);
}
