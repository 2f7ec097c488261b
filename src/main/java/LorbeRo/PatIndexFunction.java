/*
 * Implements a PATINDEX-style lookup. A pattern anchored by a leading or trailing % becomes a Java
 * regex, '_' becomes any single character, and the 1-based position of the first match is returned
 * as text.
 */
package LorbeRo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatIndexFunction
  extends FunctionBase
  implements Describable
{
  /**
   * Returns fixed descriptive metadata for the function.
   */
  public String describe()
  {
    return "<rsb:info title='PATINDEX(pattern, expression)' desc='Returns the starting position of the first occurrence of the pattern in the expression. Returns 0 if the pattern is not found.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='pattern' desc='The character expression that contains the sequence to be found. The wild card character % can be used only at the start or end of the expression.' req='true'/><input name='expression' desc='The expression, typically a column, to search for the pattern.' req='true'/><output desc='The starting position of the first occurrence of the pattern in the expression.' xs:type='int'/></rsb:info>";
  }

  @Override
  public String patIndex(String[] args)
    throws RsbException
  {
    // A null or empty pattern yields null rather than "0", and args[1] is read only once the
    // pattern is non-empty.
    if ((args[0] != null) && (args[0].length() > 0)) {
      String pattern = args[0];

      boolean atStart = false;
      boolean atEnd = false;

      if (pattern.startsWith("%")) atStart = true;
      if (pattern.endsWith("%")) atEnd = true;

      // Each % at an end is dropped: "%ab" becomes "ab$" (must end the expression), "ab%" becomes
      // "^ab" (must start it) and "%ab%" becomes "ab" (anywhere). A pattern with no % returns "0"
      // without searching.
      if ((atStart) && (atEnd))
      {
        pattern = pattern.substring(1, pattern.length() - 1);
      }
      else if ((atStart) && (!atEnd))
      {
        pattern = pattern.substring(1) + "$";
      }
      else if ((!atStart) && (atEnd))
      {
        pattern = "^" + pattern.substring(0, pattern.length() - 1);
      }
      else if ((!atStart) && (!atEnd))
      {
        return "0";
      }

      StringBuffer finalPattern = new StringBuffer();
      for (int i = 0; i < pattern.length(); i++)
      {
        char ch = pattern.charAt(i);
        if (ch == '_')
        {
          // '_' becomes ".", so it matches exactly one character. Other characters go into the
          // regex unescaped.
          finalPattern.append(".");
        }
        else
        {
          finalPattern.append(ch);
        }

      }

      Pattern p = Pattern.compile(finalPattern.toString());
      Matcher m = p.matcher(args[1]);

      if (m.find())
      {
        // Matcher.start is 0-based, so 1 is added; for example "^ab" on "abc" matches at 0 and
        // gives "1".
        return "" + (m.start() + 1);
      }
      return "0";
    }

    return null;
  }
}
