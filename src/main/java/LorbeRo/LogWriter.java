/*
 * Declares a log sink that takes text, lines, single bytes, ints, timed entries with a direction,
 * and header-prefixed records.
 */
package LorbeRo;

public interface LogWriter
{
   public void writeText(int state, String data);

   public void writeLine(int code, String text);

   public void writeByte(int oneByte);

   public void writeInt(int oneInt);

   public void writeEntry(int entryType, long encodedTime, int direction);

   public void writeRecord(String header, int timeDelta, String line);
}
