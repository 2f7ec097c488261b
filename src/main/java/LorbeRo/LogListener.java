/*
 * Callback interface that is handed each log message as a string.
 */
package LorbeRo;

public interface LogListener {
	void onLog(String message);
}
