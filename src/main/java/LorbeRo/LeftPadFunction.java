/*
 * Formatter function that appends a fill character after the attribute value until the value
 * reaches the requested width. describe returns the markup that documents its parameters.
 */
package LorbeRo;

public class LeftPadFunction extends StringFunction implements Describable {
    public String describe() {
        return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtils.getName(this)).append("(width[, character])]' desc='Returns the attribute value left justified in a string of length specified by the second parameter. Padding is done using the fillchar specified by the first parameter.'>").append("<ns prefix=String         name=http://www.formatter-vendor.example/formatters/string />").append("<input name='width'     desc='The total width of the output string.' required='true'/>").append("<input name='character' desc='The character used for padding. If not specified this defaults to a space.' default=' ' />").append("<output desc='The string left justified with the required padding.  The original string is returned if the requested width is less than length of the attribute.'/>").append("</rsb:info>").toString();
    }

    @Override
  public String apply(String data, String[] args)
  	throws ConnectionException
  {
    // The width argument is required; a missing one raises ConnectionException.
    if (args.length < 1) {
      throw new ConnectionException(StringUtils.getName(this), "You must set at least one parameter.");
    }
    char fillchar = ' ';
    if (args.length > 1) {
      // Only the first character of the second argument is used. An empty second argument makes
      // charAt(0) throw.
      fillchar = args[1].charAt(0);
    }
    // Text that does not parse falls back to width 0, so the value is returned as is.
    int width = StringUtils.parseInt(args[0], 0);
    // For example, "ab" with width 5 and '*' gives "ab***". A value already at or past the width
    // is returned unchanged.
    if (data.length() < width) {
      int fill = width - data.length();
      String padding = "";
      for (int i = 0; i < fill; i++) {
        padding = padding + fillchar;
      }
      data = data + padding;
    }
    return data;
  }
}
