package LorbeRo;

/** Writes the items (or the fault) of an operation as a response to the context's output stream. */
interface ResponseWriter {
	void addItem(ExecutionContext context, ItemData item) throws RsbException;

	void writeResponse(ExecutionContext context) throws RsbException;

	void setFault(ExecutionContext context, RsbException fault) throws RsbException;

	void close(ExecutionContext context) throws RsbException;
}
