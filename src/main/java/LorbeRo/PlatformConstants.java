package LorbeRo;

import java.io.File;

/**
 * Contains types and functions used throughout the system.
 *
 */
public class PlatformConstants {

    /***
     * An empty byte array.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * An empty char array.
     */
    public static final char[] EMPTY_CHARS = new char[0];

    /**
     * A carriage return byte.
     */
    public static final byte[] CR = {0x0D};

    /**
     * A line feed byte.
     */
    public static final byte[] LF = {0x0A};

    /**
     * A space byte.
     */
    public static final byte[] SPACE = {0x20};

    /**
     * A tab byte.
     */
    public static final byte[] TAB = {0x09};

    /**
     * A carriage-return / line-feed pair (CRLF aka '\r\n').
     */
    public static final byte[] CRLF = {CR[0], LF[0]};

    /**
     * Two pairs of carriage-return / line-feed sequences.
     */
    public static final byte[] DOUBLE_CRLF =
            {CR[0], LF[0], CR[0], LF[0]};

    /**
     * The file separator used by this platform.
     */
    public static final String FILE_SEPARATOR = File.separator;

    /**
     * The line separator used by this platform, "\r\n" if the system
     * property is not set.
     */
    public static final String LINE_SEPARATOR = getLineSeparator();

    /**
     * Built from LINE_SEPARATOR, so it must stay below it. Static fields are initialised in text
     * order, and placed above it this would see null.
     */
    public static final byte[] LINE_SEPARATOR_BYTES = StringUtils.toBytes(LINE_SEPARATOR);

    /**
     * The JDK version being used: "JDK" followed by the java.version
     * property after its first dot.
     */
    public static final String JDK_VERSION = getJdkVersion();

    public static String getLineSeparator() {

        // "\r\n" is used only when the property is missing.
        return System.getProperty("line.separator", "\r\n");
    }

    public static String getJdkVersion() {

        String version = System.getProperty("java.version", "1.1");
        // Drops everything up to the first dot. "1.8.0_292" gives "JDK8.0_292", and the default
        // "1.1" gives "JDK1". With no dot the whole string is kept, so "17" gives "JDK17".
        version = version.substring(version.indexOf(".") + 1);
        return "JDK" + version;
    }

    public static String getPlatformName() {
        return "Java";
    }

}
