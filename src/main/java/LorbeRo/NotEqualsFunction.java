/*
 * Implements a string formatter that compares the attribute value with its first parameter. It
 * returns one of two caller-chosen strings, which default to "true" and "false". getInfo supplies
 * the descriptor text that lists the parameters.
 */
package LorbeRo;

public class NotEqualsFunction extends StringFunction implements Describable {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | notequals(value[, equals][, notequals])]' desc='Compares the attribute value with the first parameter value returns true (or equals) if they are not equal and false (or notequals) if they are.'>" +
		"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
		"<input name='value' desc='The string to compare with the attribute value.' required='true' />" +
		"<input name='equals' desc='The value returned if attribute value does not equal the value represented by the first parameter.' default= 'true' />" +
		"<input name='notequals'    desc='The value returned if attribute value equals the value represented by the first parameter.' default= 'false' />" +
		"<output desc='The string true/false or equals/notequals as described.'/>" +
		"</rsb:info>";
	}

	@Override
	public String evaluate(String value, String[] parameters) throws RsbException {
		if (parameters.length < 1) { 
			throw new RsbException(StringUtils.nameOf(this), "You must set at least one parameter."); 
		}
		String equal    = (parameters != null) && (parameters.length > 1)? parameters[1] : "true";
		String notEqual = (parameters != null) && (parameters.length > 2)? parameters[2] : "false";
		// An equal value returns the third parameter, or "false" if it is missing. Any other value
		// returns the second parameter, or "true". For example, value "a" with ["a"] gives
		// "false", and with ["b","yes","no"] it gives "yes".
		return value.equals(parameters[0])? notEqual : equal;
	}
}
