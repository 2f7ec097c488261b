package LorbeRo;

/**
 * A row read from a query's results.
 */
class ResultRow extends Item {
}
