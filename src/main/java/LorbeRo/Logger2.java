package LorbeRo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * File loggers shared by name (the file path): a line is written when its verbosity is at most the
 * logger's. When the file reaches the maximum size it is moved to "file.1" and started anew.
 */
public class Logger2 {
	private static final Hashtable<String, Logger2> loggers = new Hashtable<String, Logger2>();
	private static final Hashtable<String, Integer> users = new Hashtable<String, Integer>();

	final String path;
	final int verbosity;
	final long maxSize;

	Logger2(String path, int verbosity, String maxSize) {
		this.path = path;
		this.verbosity = verbosity;
		this.maxSize = parseSize(maxSize);
	}

	/** "100", "10KB", "100MB", "1GB"; empty or unreadable means no limit. */
	static long parseSize(String s) {
		if (s == null || s.trim().isEmpty()) return 0;
		String v = s.trim().toUpperCase();
		long unit = v.endsWith("KB") ? 1024 : v.endsWith("MB") ? 1024 * 1024 : v.endsWith("GB") ? 1024L * 1024 * 1024 : 1;
		try {
			return Long.parseLong(unit == 1 ? v : v.substring(0, v.length() - 2).trim()) * unit;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static Logger2 createLogger(String path, int verbosity, String maxSize) {
		return new Logger2(path, verbosity, maxSize);
	}

	/** Registers the logger under its path and returns that name. */
	public String build() {
		synchronized (loggers) {
			loggers.put(path, this);
			users.merge(path, 1, Integer::sum);
		}
		return path;
	}

	public static Logger2 getLogger(String name) {
		return loggers.get(name);
	}

	public static void releaseLogger(String name) {
		if (name == null) return;
		synchronized (loggers) {
			Integer n = users.get(name);
			if (n == null || n <= 1) {
				users.remove(name);
				loggers.remove(name);
			} else {
				users.put(name, n - 1);
			}
		}
	}

	public void log(int level, String pattern, String[] args) throws IOException {
		if (level > verbosity) return;
		String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t"
			+ level + "\t" + MessageFormat.format(pattern, (Object[]) args) + System.lineSeparator();
		synchronized (loggers) {
			File f = new File(path);
			if (maxSize > 0 && f.length() >= maxSize) {
				File old = new File(path + ".1");
				old.delete();
				f.renameTo(old);
			}
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f, true)) {
				out.write(line.getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
