package LorbeRo;

import java.util.Vector;

/// Parser, container, methods, etc. for HTTP headers.
// HTTP headers have name and value.
// The value can be almost anything.  Leading and trailing linear white space
// is removed, but this class does not try to resolve multiple headers or
// parsing a header value.  Values spread over multiple lines with the HTTP
// continuation feature are kept together and can be unfolded.
// <p>HTTP headers start at the beginning of a line (they do not start with a
// space or tab), and are followed by a colon, optional linear white space,
// and the value.  The value is then terminated by a CRLF.
// <pre>
// name: value CRLF
// header-line = name ':' LWS* VALUE  CRLF
//             | ' ' LWS* VALUE CRLF
// </pre>
// Note that this class validates neither the name nor the value of the
// header.  Nor does this class enforce or remove quotes in header values.
class HttpHeaders
{
  // instance
  /// The raw text of all the headers.
  private String text;

  /// An array of header name and value pairs.
  private Vector headers;

  private static boolean isSpaceOrTab(char c)
  {
    return c == ' ' || c == '\t';
  }

  /// Creates an empty HttpHeaders instance.
  /// You'll need to call setText and parse to get the headers in.
  HttpHeaders()
  {
    text = "";
    headers = new Vector();
  }

  /// Creates and initializes the instance with a block of HTTP header text.
  /// This constructor automatically parses the header text and breaks it into
  /// names, values.
  HttpHeaders(String txt)
  {
    text = "";
    headers = new Vector();
    setText(txt);
    parse();
  }

  /// Sets the text to use as headers
  public void setText(String txt)
  {
    // Only stores the text; the headers change only after parse() is called.
    text = txt;
  }

  /// Finds the number of headers (name, value) pairs.
  public int headerCount()
  {
    return headers.size();
  }


  /// Returns the nth header name.
  public String getName(int idx)
  {
    return ((HttpHeader)headers.elementAt(idx)).getName();
  }

  /// Returns the value of the nth header pair.
  public String getValue(int idx)
  {
    return ((HttpHeader)headers.elementAt(idx)).getValue();
  }

  /// Parses the header text and breaks it into names and values.
  /// This updates headerCount, getName, and getValue based on the original
  /// header text.
  public void parse()
  {
    parseInto(headers, text);
  }

  /// Returns the header name when given the first line of the header.
  /// The line consists of the header name followed by a colon, optional
  /// whitespace and the value.
  static String getHeaderName(String line)
  {
    // Continuation lines start with space or tab and have no name. Without a colon, the whole line
    // is the name.
    if (line == null || line.length() == 0 || isSpaceOrTab(line.charAt(0)))
      return "";

    int idx = line.indexOf(':');
    if (idx == -1)
      idx = line.length();
    return line.substring(0, idx);
  }

  /// Returns the header valie when given the first line of the header.
  /// The line consists of the header name followed by a colon, optional
  /// whitespace and the value.
  static String getHeaderValue(String line)
  {
    if (line == null || line.length() == 0 || isSpaceOrTab(line.charAt(0)))
      return line == null ? "" : line;

    // ": " is tried first, so one space after the colon is dropped; otherwise everything after the
    // first colon is kept.
    int idx = line.indexOf(": ");
    if (idx != -1)
      return line.substring(idx + 2);

// strip off header name
    idx = line.indexOf(':');
    if (idx == -1)
      return "";
    return line.substring(idx + 1);
  }

  /// Parses a block of HTTP header text and separates it into names and values.
  /// The result is returned in the caller's vector, where each entry in the
  /// header vector is an HttpHeader object, which holds a single name value pair.
  public static void parseInto(Vector headers, String txt)
  {
      // The caller's vector is cleared first, so null or empty text leaves it empty.
      headers.clear();
      if (txt == null || txt.length() == 0)
          return ;
    // split headers into name/value pairs
    int p = 0;              // next character to process
    while (p < txt.length())
    {
      String hdr = "";        // accumulated header
      // process a multiline header
      while (p < txt.length())
      {
        // Lines are CRLF-separated; a bare LF does not end a line.
        int n = txt.indexOf("\r\n", p);
        if (n == -1)
        {
          hdr += txt.substring(p);
          p = txt.length();
          break;
        }
        hdr += txt.substring(p, n);

        p = n + 2;              // skip to next line
        // A final CRLF ends the header without starting an empty continuation.
        if (p == txt.length())          // end of text?
          break;
        if (!isSpaceOrTab(txt.charAt(p)))
          break;

        // Continuation lines keep their CRLF and leading whitespace; unfold() removes the break.
        hdr += "\r\n";          // save the CRLF sequence on continuation lines
      }
      // A blank line, such as the second CRLF of "\r\n\r\n", arrives here empty and is skipped.
      if (hdr.length() == 0)          // should not happen, but sanity check
        continue;

    // Separate the header name from the header value by looking for the colon.
      int i = 0;
      int k = 0;              // used to check if within quoted string
      // look for the end of the header name by matching the [:] in the header
      // the name of the header can include quoted strings, so ignore such text
      while (i < hdr.length())
      {
        char c = hdr.charAt(i);
        // Double quotes toggle, so a colon inside quotes does not end the name.
        if (c == '"')
          k = k != 0 ? 0 : 1;

        if (c == ':' && k == 0)
          break;

        i++;
      }

      // Lines with no colon outside quotes are dropped.
      if (i >= hdr.length())        // no colon outside quotes
        continue;

      String name = hdr.substring(0, i++).trim();
      while (i < hdr.length() && isSpaceOrTab(hdr.charAt(i)))
        i++;
      String value = hdr.substring(i).trim();
      
      // A line such as ": x" has an empty name, and its value goes onto the previous header. With no
      // previous header it is kept as a nameless header.
      if (name.length() == 0 && headers.size() > 0)
      {
    // empty name -- append to the last header
        ((HttpHeader)headers.lastElement()).appendValue(value);
        continue;
      }

      headers.addElement(new HttpHeader(name, value));
    }
  }

  /// Formats the headers into a CRLF delimited "HTTP header" block for output.
  /// Each header line ends with a CRLF sequence.
  /// The header vector passed should contain HttpHeader objects.
  public static String format(Vector headers)
  {
      String text = "";
    for (int i = 0; i < headers.size(); i++)
    {
      HttpHeader hdr = (HttpHeader) headers.elementAt(i);

      // Nameless headers are written as " value", which parses back as a continuation line. Named
      // ones become "Name: value\r\n".
      if (hdr.getName().length() > 0)
        text += hdr.getName() + ":";
      text += " " + hdr.getValue() + "\r\n";
    }
    return text;
  }

  /// Search the vector for the specified header name.
  public static boolean hasHeader(Vector headers, String name)
  {
    for (int i = 0; i < headers.size(); i++)
    {
      HttpHeader hdr = (HttpHeader) headers.elementAt(i);
      if (hdr.matchesName(name))
        return true;
    }
    return false;
  }

  /// Returns a reference to the first HttpHeader in the given header vector
  /// matching the given header name.
  /// The header vector passed should contain HttpHeader objects.
  public static HttpHeader findHeader(Vector headers, String name)
  {
    if (headers == null)
      return null;

    for (int i = 0; i < headers.size(); i++)
    {
      HttpHeader hdr = (HttpHeader) headers.elementAt(i);
      if (hdr.matchesName(name))
        return hdr;
    }
    return null;
  }

  /// Removes continuation newlines to make the headers single line headers
  /// without newlines embedded in them. Note the replacement is done even
  /// when the multi-line headers are within quoted strings.
  public static String unfold(String value)
  {
    String newValue = "";

    int ptr = 0;
    while (ptr < value.length())
    {
      // A CRLF followed by space or tab is removed and the whitespace kept, so "a\r\n b" becomes
      // "a b". Other CRLFs stay, and a trailing CRLF is dropped.
      int idx = value.indexOf("\r\n", ptr);
      if (idx < 0)
      {
        newValue += value.substring(ptr);
        ptr = value.length();
        continue;
      }

      newValue += value.substring(ptr, idx);
      ptr = idx + 2;

    // detect continuation header and skip the CRLF if whitespace follows that
    // chunk of text.
      if (ptr >= value.length())
        continue;
      char ch = value.charAt(ptr);
      if (!isSpaceOrTab(ch))
      {
    // not a continuation line.  Just add the CRLF to separate the next line
        newValue += "\r\n";
      }
    }
    return newValue;
  }
}
