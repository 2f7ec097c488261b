package LorbeRo;

/**
 * The stored range that starts at a cursor's record.
 */
class RecordRange extends StoredRecord {
    RecordRange(RecordStore store, int offset) {
        super(store, offset);
    }
}
