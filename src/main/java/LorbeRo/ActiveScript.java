package LorbeRo;

/**
 * The outcome of a statement run on a connection: rows to move through, or a count.
 */
interface ActiveScript {
	boolean moveNext() throws Exception;

	int getRecordsAffected();
}
