package LorbeRo;

import java.util.Vector;

/**
 * Reads lists of name=value pairs such as a digest challenge: realm="x",qop="auth,auth-int".
 * Quoted values may hold the separator; quotes and backslash escapes are removed.
 */
class HeaderParser {
  // Each element is a String[] {name, value}.
  static Vector parseList(String text, char separator) {
    Vector pairs = new Vector();
    int i = 0, n = text.length();
    while (i < n) {
      int eq = text.indexOf('=', i);
      int sep = text.indexOf(separator, i);
      if (eq < 0 || (sep >= 0 && sep < eq)) {
        // A name without a value
        int end = sep < 0 ? n : sep;
        String name = text.substring(i, end).trim();
        if (name.length() > 0) pairs.add(new String[] { name, "" });
        i = end + 1;
        continue;
      }
      String name = text.substring(i, eq).trim();
      StringBuilder value = new StringBuilder();
      i = eq + 1;
      while (i < n && text.charAt(i) == ' ') i++;
      if (i < n && text.charAt(i) == '"') {
        for (i++; i < n && text.charAt(i) != '"'; i++) {
          if (text.charAt(i) == '\\' && i + 1 < n) i++;
          value.append(text.charAt(i));
        }
        i = text.indexOf(separator, i);
        i = i < 0 ? n : i + 1;
      } else {
        int end = text.indexOf(separator, i);
        if (end < 0) end = n;
        value.append(text.substring(i, end).trim());
        i = end + 1;
      }
      pairs.add(new String[] { name, value.toString() });
    }
    return pairs;
  }

  // The value of the first pair with this name (ignoring case), or "".
  static String getValue(Vector pairs, String name) {
    for (Object o : pairs) {
      String[] p = (String[]) o;
      if (p[0].equalsIgnoreCase(name)) return p[1];
    }
    return "";
  }
}
