package LorbeRo;

/**
 * A function or formatter that describes itself with rsb:info markup and can be applied to
 * argument values. Implementations name their description method describe, getInfo,
 * getDescription, getDescriptor or getDocumentation; each of these gives the one it overrides.
 */
public interface Describable {
	default String describe() {
		return getInfo();
	}

	default String getInfo() {
		return getDescription();
	}

	default String getDescription() {
		return getDescriptor();
	}

	default String getDescriptor() {
		return getDocumentation();
	}

	default String getDocumentation() {
		return null;
	}

	/**
	 * Applies the function to the argument values (types gives their SQL types, if known).
	 */
	String apply(String[] args, String[] types) throws RsbException;
}
