package LorbeRo;

public class UnicodeFunction extends FunctionBase implements Describable
{
	/// <summary>
	/// Returns the integer value defined by the Unicode standard of the first character of the input expression.                                   
	/// </summary>
    public String describe() {
        return "<rsb:info title='UNICODE(ncharacter_expression)' desc='Returns the integer value defined by the Unicode standard of the first character of the input expression.'>"
						 + "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />"
						 + "<input name='ncharacter_expression' desc='The Unicode character expression.' req=true/>"		
						 + "<output desc='The integer code as defined by the Unicode standard of the first character.' xs:type='int'/>"
						 + "</rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws RsbException
    {
    	if (args.length != 1)
            throw ErrorMessages.createException(StringUtils.getName(this),"You must set one parameter.");
        
        // A null or empty argument returns "0" instead of a code.
        if (args[0] == null || args[0].isEmpty())
        	return "0";
        // Returns the first UTF-16 char as a number, for example "A" gives "65". A supplementary
        // character yields its high surrogate.
        return (int)args[0].charAt(0) + "";
    }
}
