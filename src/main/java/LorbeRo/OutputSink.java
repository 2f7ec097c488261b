/*
 * Declares ten write methods, each taking a different mix of ints, strings, a flag, a boolean
 * array, or a byte array with a long and an int; the implementations decide where the values go.
 */
package LorbeRo;

public interface OutputSink
{
  public void writeNamedString(int i, String s);

  public void writeIntAndString(String s, int i, String s2);

  public void writeIndexedString(int i, String s);

  public void writeKeyValue(String s, String s2);

  public void writeBoolArray(String s, boolean[] flags);

  public void writeRecord(String s, String s2, String s3, String s4, String s5,
      boolean flag);

  public void writeInt(int i);

  public void writeBinaryRecord(int i, long l, int n, byte[] data);

  public void writeFlag(int i);

  public void writeTaggedString(int i, String s);
}
