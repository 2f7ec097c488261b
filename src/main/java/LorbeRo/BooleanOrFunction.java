/*
 * Implements a formatter that ORs the piped value with its first argument and returns the string
 * "true" or "false". At least one argument is required, and only the first is read.
 */
package LorbeRo;

public class BooleanOrFunction extends StringFunction implements Describable {
	public String getDescription() {
		return "<rsb:info title='[rss:attr | or(value)]' desc='Returns the OR of two values.  The values provided on each side must be 1/0, yes/no or true/false.'><ns prefix=Math             name=http://www.rssbus.com/formatters/math /><input name='value' desc='The boolean value to compare by.' required='true' /><output desc='The binary OR of the two inputs.'/></rsb:info>";
	}

	@Override
	public String invoke(String data, String[] args) throws RsbException {
		if (args.length < 1) {
			throw new RsbException(StringUtils.nameOf(this), "You must provide at least one parameter.");
		}
		try {
			// If parsing the piped value throws, the error is dropped and the argument alone
			// decides the result.
			if (StringUtils.parseBoolean(data, false)) {
				return "true";
			}
		} catch (Exception ex) {
		}
		try {
			if (!StringUtils.parseBoolean(args[0], false)) {
				return "false";
			} else {
				return "true";
			}
		} catch (Exception ex) {
			return "false";
		}
	}
}
