package LorbeRo;

/**
 * Base of the SQL scalar functions: the arguments in, the result as text out. Subclasses
 * override evaluate (PatIndexFunction names it patIndex).
 */
public abstract class FunctionBase implements Describable {
	public String apply(String[] args, String[] types) throws RsbException {
		return evaluate(args);
	}

	public String evaluate(String[] args) throws RsbException {
		return patIndex(args);
	}

	public String patIndex(String[] args) throws RsbException {
		throw new RsbException(StringUtils.getName(this), "The function has no evaluation.");
	}
}
