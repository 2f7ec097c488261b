package LorbeRo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Appends log lines to a file, one logger per file name. A connection's logger (createLogger)
 * writes only lines up to its verbosity, and when the file reaches the maximum size moves it to
 * "file.1" and starts anew.
 */
public class Logger2 {

    private static final Hashtable<String, Logger2> loggers = new Hashtable<String, Logger2>();
    private static final Hashtable<String, Integer> users = new Hashtable<String, Integer>();

    private final String file;
    private final int verbosity;
    private final long maxSize;

    private Logger2(String file) {
        this(file, Integer.MAX_VALUE, 0);
    }

    private Logger2(String file, int verbosity, long maxSize) {
        this.file = file;
        this.verbosity = verbosity;
        this.maxSize = maxSize;
    }

    /** The logger a connection built for the file, with its verbosity, else one that writes every line. */
    public static Logger2 get(String file) {
        Logger2 built = getLogger(file);
        return built != null ? built : new Logger2(file);
    }

    public static Logger2 createLogger(String file, int verbosity, String maxSize) {
        return new Logger2(file, verbosity, parseSize(maxSize));
    }

    /** "100", "10KB", "100MB", "1GB"; empty or unreadable means no limit. */
    static long parseSize(String s) {
        if (s == null || s.trim().isEmpty()) {
            return 0;
        }
        String v = s.trim().toUpperCase();
        long unit = v.endsWith("KB") ? 1024 : v.endsWith("MB") ? 1024 * 1024 : v.endsWith("GB") ? 1024L * 1024 * 1024 : 1;
        try {
            return Long.parseLong(unit == 1 ? v : v.substring(0, v.length() - 2).trim()) * unit;
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** Shares the logger under its file name, which it returns. */
    public String build() {
        synchronized (loggers) {
            loggers.put(file, this);
            users.merge(file, 1, Integer::sum);
        }
        return file;
    }

    public static Logger2 getLogger(String name) {
        return loggers.get(name);
    }

    /** The logger is dropped when the last connection that built it releases it. */
    public static void releaseLogger(String name) {
        if (name == null) {
            return;
        }
        synchronized (loggers) {
            Integer n = users.get(name);
            if (n == null || n <= 1) {
                users.remove(name);
                loggers.remove(name);
            }
            else {
                users.put(name, n - 1);
            }
        }
    }

    /**
     * The message is a MessageFormat pattern such as "[Request] {0} {1}".
     */
    public void logFormat(int level, String pattern, String[] args) {
        log(level, MessageFormat.format(pattern, (Object[])args));
    }

    public void log(int level, String pattern, String[] args) {
        logFormat(level, pattern, args);
    }

    /**
     * Each line starts with the time and the level. Write failures are ignored: logging never
     * stops the work it reports on.
     */
    public void log(int level, String message) {
        if (level > verbosity) {
            return;
        }
        synchronized (Logger2.class) {
            File f = new File(file);
            if (maxSize > 0 && f.length() >= maxSize) {
                File old = new File(file + ".1");
                old.delete();
                f.renameTo(old);
            }
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(new Date() + "\t[" + level + "]\t" + message + System.lineSeparator());
            }
            catch (IOException ex) {
            }
        }
    }
}
