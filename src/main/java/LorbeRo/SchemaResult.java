package LorbeRo;

/** The answer to a schema rowset request. */
interface SchemaResult {
}
