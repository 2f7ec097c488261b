/*
 * Receives errors and warnings, each as a numeric code with message text.
 */
package LorbeRo;

public abstract interface ErrorReporter
{
	public abstract void reportError(int code, String message);

	public abstract void reportWarning(int code, String message);
}
