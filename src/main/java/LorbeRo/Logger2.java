package LorbeRo;

import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Appends log lines to a file, one logger per file name.
 */
public class Logger2 {

    private final String file;

    private Logger2(String file) {
        this.file = file;
    }

    public static Logger2 get(String file) {
        return new Logger2(file);
    }

    /**
     * The message is a MessageFormat pattern such as "[Request] {0} {1}".
     */
    public void logFormat(int level, String pattern, String[] args) {
        log(level, MessageFormat.format(pattern, (Object[])args));
    }

    /**
     * Each line starts with the time and the level. Write failures are ignored: logging never
     * stops the work it reports on.
     */
    public void log(int level, String message) {
        synchronized (Logger2.class) {
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(new Date() + "\t[" + level + "]\t" + message + System.lineSeparator());
            }
            catch (IOException ex) {
            }
        }
    }
}
