/*
 * Provides a string function whose describe() returns a static info block. Its evaluate() parses
 * the attribute value as a date and applies formatWith using a formatter built from the first
 * argument. Every failure is reported as an RsbException carrying the function's runtime name.
 */
package LorbeRo;

public class DateCompareFunction extends StringFunction implements Describable {
  public String describe() {
    // The title embeds the name from StringUtils.getName(this), so the documented call syntax
    // follows that name.
    return new StringBuilder()
        .append("<rsb:info title='[rss:attr | ").append(StringUtils.getName(this)).append("([value][, inputformat])]")
        .append("' desc='Returns a signed number indicating the relative values of dates represented by the attribute value and parameter value.'>")
        .append("<ns prefix='Date'           name=http://www.feedhub.example/formatters/date />")
        .append("<input name='value' desc='String representation of the date that will be compared with the attribute value. Default is now.'/>")
        .append("<input name='inputformat' desc='The input format specifier. Default is autodetected.'>")
        .append("<output desc='A signed number that will be less than 0 if date represented by attribute value is after the date represented ")
        .append("by parameter value, 0 if they are they same, greater than 0 if  if date represented by attribute value is before the date represented ")
        .append("by parameter value.'/>")
        .append("</rsb:info>")
        .toString();
  }

  @Override
  public String evaluate(String attrValue, String []args) throws RsbException {
    try {
      DateFormatter formatter = DateFormatter.getDefault();
      // args[1], when present, is the format used to parse the attribute value; otherwise null is
      // passed as that format.
      String inputFormat = null;
      if (args != null) {
        if (args.length > 1) {
          inputFormat =  args[1];
        }
        // A missing or empty args[0] keeps the default formatter as the formatWith argument.
        if (args.length > 0 && !StringUtils.isEmpty(args[0])) {
          formatter = DateFormatter.create(args[0], inputFormat);
        }
      }
      // The attribute value is always parsed with the default formatter; only the formatWith
      // argument depends on args[0].
      return StringUtils.toText(StringUtils.parseDate(attrValue, DateFormatter.getDefault(), inputFormat).formatWith(formatter));
    } catch (Exception e) {
      // Wraps every failure, including an unparseable date, with the cause's text from
      // StringUtils.messageOf.
      throw new RsbException(StringUtils.getName(this), StringUtils.messageOf(e));
    }
  }
}
