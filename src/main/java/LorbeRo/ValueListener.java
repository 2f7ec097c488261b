/*
 * Callback that receives one int value through accept.
 */
package LorbeRo;

public interface ValueListener {
    void accept(int value);
}
