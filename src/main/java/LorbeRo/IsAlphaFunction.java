/*
 * Implements the isalpha string formatter. It returns the ifalpha text when every character of the
 * attribute value is a letter, and the ifnotalpha text otherwise. A value with no characters
 * counts as not alphabetic.
 */
package LorbeRo;

public class IsAlphaFunction extends StringFunction implements Describable
{
	/// <summary>
	/// Returns true (or ifalpha) if all characters are alphabetic and there is at least one character, false (or ifnotalpha) otherwise.
	/// </summary>
														 
	public String describe() {
		return "<rsb:info title='[rss:attr | " +StringUtils.getName(this) +"([ifalpha][, ifnotalpha])]' desc='Returns true (or ifalpha) if all characters in the attribute value are alphabetic and there is at least one character, false (or ifnotalpha) otherwise.'>"
						 + "<ns prefix=String         name=http://www.rssbus.com/formatters/string />"
             + "<input name='ifalpha' desc='The value returned if the attribute value is alphabetic.' default= 'true' />"
             + "<input name='ifnotalpha' desc='The value returned if the attribute value is not alphabetic.' default= 'false' />"
             + "<output desc='The string true/false or ifalpha/ifnotalpha as described.'/>"
             + "</rsb:info>";
	}

    @Override
    public String evaluate(String val, String[] args) throws RsbException
    {

        // The optional first and second arguments replace the default "true" and "false" results.
        String ifalpha = (args != null && args.length > 0) ? args[0] : "true";
        String ifnotalpha = (args != null && args.length > 1) ? args[1] : "false";

        // Values that StringUtils.isEmpty flags return ifnotalpha before the loop, so they never
        // pass as alphabetic.
        if (StringUtils.isEmpty(val))
            return ifnotalpha;

        for (int i = 0; i < val.length(); i++)
        {
            // Character.isLetter is checked one char at a time, and the first non-letter decides
            // the result. For example, "abc" gives "true" and "ab1" gives "false".
            if (!Character.isLetter(val.charAt(i)))
                return ifnotalpha;
        }
        return ifalpha;
    }
}
