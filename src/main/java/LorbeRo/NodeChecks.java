package LorbeRo;

/** Checks on the script element tree. */
class NodeChecks {
	/** A keyword that needs an enclosing element fails when it stands at the top of a script. */
	static void check(ScriptNode node) throws LocatedException {
		if (node == null) {
			throw new LocatedException("rsb:script", "The keyword must be within an element.", null);
		}
	}
}
