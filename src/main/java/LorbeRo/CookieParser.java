package LorbeRo;

import java.util.Vector;

/**
 * One "name=value" piece of a Set-Cookie header, and the parsing of a header into such pieces.
 */
public class CookieParser {

    private final String name;
    private final String value;

    private CookieParser(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Splits the header at ';'. A piece without '=' (such as "Secure") has the value "". Empty
     * pieces are skipped.
     */
    public static Vector parse(String header) {
        Vector pieces = new Vector();
        for (String piece : header.split(";")) {
            int eq = piece.indexOf('=');
            String name = (eq < 0 ? piece : piece.substring(0, eq)).trim();
            if (name.length() > 0) {
                pieces.add(new CookieParser(name, eq < 0 ? "" : piece.substring(eq + 1).trim()));
            }
        }
        return pieces;
    }

    /**
     * The value of the first piece with this name, ignoring case, or "" when there is none.
     */
    public static String findValue(Vector pieces, String name) {
        for (Object piece : pieces) {
            if (((CookieParser)piece).name.equalsIgnoreCase(name)) {
                return ((CookieParser)piece).value;
            }
        }
        return "";
    }

    public static boolean hasFlag(Vector pieces, String name) {
        for (Object piece : pieces) {
            if (((CookieParser)piece).name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
