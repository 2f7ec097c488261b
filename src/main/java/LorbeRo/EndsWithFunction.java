/*
 * Implements the endswith string formatter. It tests whether the attribute value ends with the
 * first argument and returns the iftrue or iffalse text.
 */
package LorbeRo;

public class EndsWithFunction extends StringFunction implements Describable
{
    /// <summary>
	/// Determines whether the attribute value ends with the given substring.
	/// </summary>
    public String describe() {
        return "<rsb:info title='[rss:attr | endswith(substring[, iftrue][, iffalse])]' desc='Determines whether the attribute values starts with the specified parameter.'>"
            + "<ns prefix=String         name=http://www.rssbus.com/formatters/string />"
            + "<input name='substring' desc='The string expected at the end.' required='true' />"
            + "<input name='iftrue' desc='The value returned if the attribute value ends with the parameter value.' default= 'true' />"
            + "<input name='iffalse' desc='The value returned if the attribute value does not ends with the parameter value.' default= 'false' />"
            + "<output desc='The string true/false or iftrue/iffalse as described.'/>"
            + "</rsb:info>";
    }

    @Override
    public String evaluate(String val, String[] args) throws RsbException
    {
        // The suffix argument is required. An empty argument list raises an error instead of
        // defaulting.
        if (args.length < 1)
            throw new RsbException(StringUtils.getName(this),"You must set at least one parameter.");
            
        // The optional second and third arguments replace the default "true" and "false" results.
        String iftrue = (args != null && args.length > 1) ? args[1] : "true";
        String iffalse = (args != null && args.length > 2) ? args[2] : "false";
        
        // For example, val "report.csv" with args ["csv", "yes", "no"] returns "yes", while args
        // ["txt"] returns "false".
        return (val.endsWith(args[0]) ? iftrue : iffalse);
    }
}
