package LorbeRo;

/**
 * Declares no members of its own. Everything it does is inherited from AbstractRecord.
 */
public class RecordBase extends AbstractRecord {

} // end RecordBase
