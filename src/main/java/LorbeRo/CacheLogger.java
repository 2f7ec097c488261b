/*
 * Receives cache log messages, each with its verbosity level.
 */
package LorbeRo;

public interface CacheLogger {
	void logMessage(String message, int verbosity);
}
