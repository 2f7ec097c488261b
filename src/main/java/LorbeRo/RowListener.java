package LorbeRo;

/**
 * Told by the XML and JSON row parsers of each row they read; the row is the call's current result.
 */
public interface RowListener {

	void addRow(CallHandler connection) throws RsbException;
}
