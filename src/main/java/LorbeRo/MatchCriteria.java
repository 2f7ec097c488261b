package LorbeRo;

import java.util.function.Predicate;

/**
 * One step's tests for CriteriaMatcher: a name or prefix, a 1-based position and a filter. A null
 * prefix, a position below 1 or a null filter leaves that test out.
 */
class MatchCriteria {
	private final String prefix;
	private final int position;
	private final Predicate<PathNode> filter;

	MatchCriteria(String prefix, int position, Predicate<PathNode> filter) {
		this.prefix = prefix;
		this.position = position;
		this.filter = filter;
	}

	boolean hasPrefix() {
		return prefix != null;
	}

	String getPrefix() {
		return prefix;
	}

	boolean hasPosition() {
		return position > 0;
	}

	int getPosition() {
		return position;
	}

	boolean hasFilter() {
		return filter != null;
	}

	boolean accepts(PathNode node) {
		return filter.test(node);
	}
}
