package LorbeRo;

/**
 * The stored range that starts at a cursor's record.
 */
class RecordRange extends StoredRecord {
    RecordRange(RecordStore s, int index) {
        super(s, index);
    }
}
