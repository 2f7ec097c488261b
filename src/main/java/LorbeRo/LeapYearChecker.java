/*
 * Formatter function that treats the attribute value as a year and returns one of two
 * caller-supplied strings depending on whether DateFormatter.isLeapYear accepts it; the defaults
 * are "true" and "false". getDocumentation describes the function and its two optional inputs as
 * markup.
 */
package LorbeRo;

public class LeapYearChecker
  extends StringFunction
  implements Describable
{
  public String getDocumentation()
  {
    // The function's displayed name comes from StringUtil.nameOf(this) rather than a fixed
    // literal.
    return "<rsb:info title='[rss:attr | " + 
      StringUtil.nameOf(this) + 
      "([ifleap][, ifnotleap])]' " + 
      "desc='Returns true (or ifleap) if the year represented by the attribute value(4 digits) is a leap year. Otherwise returnes false (or ifnotleap).'>" + 
      "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" + 
      "<input name='ifleap'    desc='The value returned if the attribute value is a leap year.' default='true'  />" + 
      "<input name='ifnotleap' desc='The value returned if the attribute value is not a leap year.' default='false' />" + 
      "<output desc='True (or ifleap) if the year is leap. False (or ifnotleap) otherwise.' />" + 
      "</rsb:info>";
  }

  @Override
  public String evaluate(String p_attributeValue, String[] p_args)
    throws ConnectionException
  {
    String ifleap    = "true";
    String ifnotleap = "false";
    
    // Missing arguments keep their defaults. For example, p_args {"Y"} makes a leap year return
    // "Y" and any other year return "false".
    if(p_args != null && p_args.length > 0)
      ifleap = p_args[0];
    
    if(p_args != null && p_args.length > 1)
      ifnotleap = p_args[1];

    // An empty attribute value returns ifnotleap without any year conversion.
    if(StringUtil.isEmpty(p_attributeValue))
      return ifnotleap;
    else
    {
      int year = StringUtil.toInt(p_attributeValue, 1);
      return DateFormatter.isLeapYear(year) ? ifleap : ifnotleap;
    }
  }
}
