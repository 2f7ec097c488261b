package LorbeRo;

import java.util.Arrays;

/**
 * Base of the formatters, which work on a value (the attribute value, or the first argument
 * of a SQL call) with optional parameters. Subclasses override evaluate, invoke, apply or
 * format; each of these gives the one that is overridden.
 */
public abstract class StringFunction implements Describable {
	public String apply(String[] args, String[] types) throws RsbException {
		return evaluate(args.length > 0 ? args[0] : null, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
	}

	public String evaluate(String value, String[] args) throws RsbException {
		return invoke(value, args);
	}

	public String invoke(String value, String[] args) throws RsbException {
		return apply(value, args);
	}

	public String apply(String value, String[] args) throws RsbException {
		return format(value, args);
	}

	public String format(String value, String[] args) throws RsbException {
		throw new RsbException(StringUtils.getName(this), "The formatter has no evaluation.");
	}
}
