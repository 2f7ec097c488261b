/*
 * Interface that adds no members to ErrorReporter.
 */
package LorbeRo;

public interface NodeFilter extends ErrorReporter {
}
