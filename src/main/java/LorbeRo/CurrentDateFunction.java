/*
 * Implements CURRENT_DATE(), which returns the current time as text in an optional format.
 * describe returns the XML descriptor of the function, and evaluate formats DateFormatter.now()
 * with the given specifier.
 */
package LorbeRo;

public class CurrentDateFunction extends FunctionBase implements Describable
{
    /// <summary>
	/// Returns the current datetime value.
	/// </summary>
    public String describe() {
        return "<rsb:info title='CURRENT_DATE()' desc='Returns the current datetime value.'>"
                + "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />"
                + "<input name='outputformat' desc='The format specifier. Valid specifiers: d(short date pattern), D(long date pattern), f(long date/short time pattern), F(long date/time pattern), g(general short date/time pattern), G(general short date/long time pattern), r or R(RFC1123 pattern), s(sortable date/time pattern), t(short time pattern), T(long time pattern), file(windows file time), MM/dd/yy, etc.' />"
                + "<output desc='Returns the current system time stamp.' xs:type='datetime'/>"
                + "</rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws RsbException
    {
        // Accepts zero or one argument; any more raises an error.
        if (args.length > 1)
            throw ErrorMessages.createException("current_date","You must set one parameter.");
        // With no argument the format defaults to "G", so CURRENT_DATE() and CURRENT_DATE('G')
        // give the same text.
        String format = (args != null && args.length > 0 ? args[0] : "G");
        return DateFormatter.now().format(format);
    }
}
