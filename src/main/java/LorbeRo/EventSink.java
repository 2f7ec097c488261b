/*
 * Callback interface that receives indexed text messages, status codes, indexed data chunks with a
 * timestamp and flags, and a close code.
 */
package LorbeRo;

public interface EventSink {
    public void onMessage(int idx, String text);

    public void onStatus(int code);

    public void onData(int idx, long timestamp, int flags, byte[] data);

    public void onClose(int code);
}
