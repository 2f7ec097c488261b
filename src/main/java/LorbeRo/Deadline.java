/*
 * Holds a millisecond time set at creation that withTimeout can push later; compare orders two of
 * them.
 */
package LorbeRo;

/**
 * A point in time, in milliseconds.
 */
final class Deadline {
	private long at = System.currentTimeMillis();

	Deadline withTimeout(int milliseconds) {
		// Changes this object in place and returns it, so calls can be chained.
		at += milliseconds;
		return this;
	}

	int compare(Deadline other) {
		return Long.compare(at, other.at);
	}

	static Deadline now() {
		return new Deadline();
	}
}
