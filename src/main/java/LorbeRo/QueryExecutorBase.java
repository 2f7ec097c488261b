/*
 * Adds no members; subclasses get ExecutorBase behaviour unchanged.
 */
package LorbeRo;

class QueryExecutorBase extends ExecutorBase {

}
