package LorbeRo;

import java.text.MessageFormat;

/**
 * Builds RsbExceptions whose message is a MessageFormat pattern filled with arguments.
 */
public class RsbExceptionFactory {

    public static RsbException create(String code, String pattern, Object[] args) {
        return new RsbException(code, args.length == 0 ? pattern : MessageFormat.format(pattern, args));
    }
}
