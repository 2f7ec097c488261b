/*
 * Base for handlers that turn an item, a context and typed arguments into a string.
 */
package LorbeRo;

abstract class OperationHandler {

  public abstract String handle(final Item item, final EvalContext ctx, final String[] args, final String[] types) throws RsbException;
}
