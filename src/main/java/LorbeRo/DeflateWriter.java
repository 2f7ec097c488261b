/*
 * Compresses bytes through a Compressor and pushes each compressed chunk to a ByteSink,
 * XOR-scrambling it first when a cipher is set. Input goes in through write, in slices of at most
 * 1000 bytes, and every deflated chunk is staged in one shared 4096-byte buffer. Calling flush
 * empties the compressor without ending the stream. Calling finish ends the stream, and after that
 * the output is flushed.
 */
package LorbeRo;

import java.io.IOException;

/**
 * Compresses data and writes it to an output sink.
 * 
 */
class DeflateWriter {
	protected XorCipher cipher = null;
	private byte[] buffer = null;
	protected Compressor deflater = null;
	protected ByteSink output = null;

	public DeflateWriter(ByteSink writer, Compressor deflater) {
		this.output = writer;
		this.buffer = new byte[4096];
		this.deflater = deflater;
	}

	public DeflateWriter(ByteSink writer) {
		this(writer, new DeflateCompressor());
	}

	public void setLevel(int level) {
		if (deflater instanceof DeflateCompressor) {
			((DeflateCompressor) deflater).setLevel(level);
		}
	}

	private int fillBuffer() throws IOException {
		// Deflates up to 4096 bytes into the shared buffer and writes them out. The count it
		// returns is what lets the callers spot a stall.
		int count = this.deflater.deflate(this.buffer, 0, this.buffer.length);
		this.writeEncrypted(this.buffer, count);
		return count;
	}

	/**
	 * Works in place. Each byte is XORed with the next cipher byte and the cipher is updated with
	 * the plaintext byte, so the caller's array holds ciphertext afterwards.
	 */
	public void writeEncrypted(byte[] bytes, int count) throws IOException {
		if (cipher != null) {
			byte result;
			for (int i = 0; i < count; i++) {
				result = (byte) (bytes[i] ^ cipher.nextByte());
				cipher.update(bytes[i]);
				bytes[i] = result;
			}
		}
		if (count > 0) {
			output.write(bytes, 0, count);
		}
	}

	public void write(byte[] bytes, int offset, int count) throws IOException {
		int toWrite;
		while (count > 0) {
			// For example, 2500 bytes are fed as slices of 1000, 1000 and 500, and each slice is
			// drained fully before the next.
			toWrite = (count < 1000) ? count : 1000;
			this.deflater.setInput(bytes, offset, toWrite);
			while (!this.deflater.needsInput()) {
				// A round that produced nothing while the compressor still holds input would loop
				// forever, so it throws instead.
				if (this.fillBuffer() <= 0 && !this.deflater.needsInput()) {
					throw new IOException("Failed to deflate input.");
				}
			}
			offset += toWrite;
			count -= toWrite;
		}
	}

	public void finish() throws IOException {
		this.deflater.finish();
		while (!this.deflater.isFinished()) {
			this.fillBuffer();
		}
		this.output.flush();
	}

	public void flush() throws IOException {
		this.deflater.flush();
		while (!this.deflater.isFlushed()) {
			if (this.fillBuffer() <= 0 && !this.deflater.isFlushed()) {
				throw new BufferException(199,
						"Unable to deflate all input.");
			}
		}
		// After the flush loop, bytes the compressor still holds are drained and written before
		// the sink is flushed.
		int count = this.deflater.drain(this.buffer, 0, this.buffer.length);
		if (count > 0) {
			this.writeEncrypted(this.buffer, count);
		}
		this.output.flush();
	}
}
