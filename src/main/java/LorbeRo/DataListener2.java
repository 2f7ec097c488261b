/*
 * Callback for data blocks and text messages, each tagged with a numeric code.
 */
package LorbeRo;

public interface DataListener2 {
    public void onData(final int code, final String text, final byte[] data);
    
    public void onMessage(final int code, final String text);
}
