/*
 * Declares a sink for report output in many shapes: keyed entries with a level, status codes,
 * key/value pairs and triples, timed and detailed records, indexed text, raw bytes with flags,
 * plain lines, counts and coded events. Implementations decide how each write is stored or shown.
 */
package LorbeRo;

public interface ReportSink {

  void writeEntry(String key, int level, String value);

  void setLevel(int level);

  void writeStatus(int code, String key);

  void writePair(String key, String value);

  void writeTriple(String key, String value, String extra);

  void writeRecord(String key, String value, String extra);

  void writeTimed(String key, String value, String extra, String detail, String note, long elapsed);

  void writeDetailed(String key, long elapsed, String value, String extra, String detail, String note, String aux, String tag, String sub);

  void writeIndexed(int index, String text);

  void writeBytes(byte[] data, String key, String value, String extra, boolean[] flags);

  void writeLine(String value);

  void writeCount(int count);

  void writeEvent(int code, long value, int flags, String text);
}
