package LorbeRo;

/**
 * Passed through RecordWriter to ScriptVisitor; no member of it is used.
 */
class RecordSchema {
}
