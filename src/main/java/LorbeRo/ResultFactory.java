/*
 * Base for factories that build a QueryProcessor from connection property strings.
 */
package LorbeRo;

import java.util.Hashtable;

abstract class ResultFactory {

  public abstract QueryProcessor create(final Hashtable<String, String> connectionProps) throws Exception;
}
