package LorbeRo;

/**
 * The client session a statement executor works for.
 */
interface ConnectionContext {
}
