/*
 * Joins every value of a multi-valued attribute into one string, placing the first separator
 * argument between neighbours, or a single space when none is given.
 */
package LorbeRo;

/** 
 * This class is a formatter used to implode multi-valued attributes into a single-valued one. 
 */
public class ImplodeFormatter implements Describable 
{
  public String describe()
  {
    return 
      "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([separator])]' desc='Implodes multiple values to a string separated by a separator.'>"
      + "<ns prefix=String         name=http://www.rssbus.com/formatters/string />"
      + "<input name='separator' desc='The separator.' default=' ' />"
      + "<output desc='All the values of the attribute concatenated using the separator.'/>.'"
      + "</rsb:info>";
  }
  /**
   * Values {a,b,c} with separator {","} give "a,b,c"; an empty values array gives "", and null
   * throws RsbException.
   */
  public String apply(String[] values, String[] separator) throws RsbException 
  {
    String returnString = "";
    String sep = " ";
    if (values == null)
      throw new RsbException(StringUtils.nameOf(this), "The attribute must exist for it to be exploded.");
    // Only separator[0] is used; any further entries are ignored.
    if (separator != null && separator.length > 0)
      sep = separator[0];

    // Construct imploded string
    for (int i=0; i < values.length; i++) {
      // The separator goes before each value except the first, so none trails the result.
      if (i != 0) returnString += sep;
      returnString += values[i];
    }
    return returnString;
  }
}
