/*
 * Declares the callbacks through which log output is delivered: lines, tagged and warning
 * messages, transfer and request records, codes, timing spans and level changes.
 */
package LorbeRo;

public interface LogSink {
	void logLine(String prefix, int level, String msg);

	void logMessage(String format, String fmt);

	void logTagged(String prefix, String tag, String msg);

	void logWarning(String prefix, String tag, String msg);

	void logTransfer(String name1, String name2, String src, String src0, String op1, long op2);

	void logRequest(String name1, long op1, String name2, String op2, String name3, String src, String body1, String body2, String src0);

	void logCode(int code, String location);

	void logCodeOnly(int mode);

	void logSpan(int duration, long timestamp, int id, String server);

	void logLevel(int level);
}
