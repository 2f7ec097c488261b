/*
 * Callback that receives a numeric error code with its message.
 */
package LorbeRo;

public interface ErrorListener {
    public void onError(final int code, final String message);
}
