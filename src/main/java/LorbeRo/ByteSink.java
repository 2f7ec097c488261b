/*
 * Declares the byte output that DeflateWriter sends each compressed chunk to and flushes at the
 * end.
 */
package LorbeRo;

import java.io.IOException;

interface ByteSink {
	void setBlocking(boolean blocking);

	void write(byte[] data, int offset, int length) throws IOException;

	void finish() throws IOException;

	void flush() throws IOException;
}
