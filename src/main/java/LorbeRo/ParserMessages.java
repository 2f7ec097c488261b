/*
 * Builds the parser's error text naming where the statement ended too early.
 */
package LorbeRo;

class ParserMessages {
	static String describe(int position) {
		return Messages.format("Unexpected end of statement at position {0}.", new Object[] { Integer.valueOf(position) });
	}
}
