package LorbeRo;

/**
 * Receives the output records of an operation run through a CallHandler, one call per record.
 * Implementations name the method collectRow, collectEntity, handleRow or addRow; each default
 * gives the next one.
 */
public interface Callback {

	default void collectRow(Item row) throws RsbException {
		collectEntity(row);
	}

	default void collectEntity(Item row) throws RsbException {
		handleRow(row);
	}

	default void handleRow(Item row) throws RsbException {
		addRow(row);
	}

	default void addRow(Item row) throws RsbException {
	}
}
