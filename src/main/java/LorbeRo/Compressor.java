package LorbeRo;

/**
 * Compression engine used by DeflateWriter.
 */
interface Compressor {
	void setInput(byte[] data, int offset, int length);

	boolean needsInput();

	int deflate(byte[] out, int offset, int length);

	void finish();

	boolean isFinished();

	/** Requests that all pending input be written out; deflate then returns it. */
	void flush();

	boolean isFlushed();

	/** Returns any output still held back. */
	int drain(byte[] out, int offset, int length);
}
