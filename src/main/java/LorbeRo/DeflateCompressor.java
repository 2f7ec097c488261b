package LorbeRo;

import java.util.zip.Deflater;

/**
 * Compressor writing raw deflate data (RFC 1951, no zlib header).
 */
class DeflateCompressor implements Compressor {
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private boolean flushing;

	void setLevel(int level) {
		deflater.setLevel(level);
	}

	public void setInput(byte[] data, int offset, int length) {
		deflater.setInput(data, offset, length);
	}

	public boolean needsInput() {
		return deflater.needsInput();
	}

	public int deflate(byte[] out, int offset, int length) {
		if (!flushing) {
			int n = deflater.deflate(out, offset, length);
			// After setLevel the first call may only switch levels; the next one compresses.
			return n == 0 && !deflater.needsInput() ? deflater.deflate(out, offset, length) : n;
		}
		// A sync flush that leaves room in out has written everything.
		int n = deflater.deflate(out, offset, length, Deflater.SYNC_FLUSH);
		flushing = n == length;
		return n;
	}

	public void finish() {
		deflater.finish();
	}

	public boolean isFinished() {
		return deflater.finished();
	}

	public void flush() {
		flushing = true;
	}

	public boolean isFlushed() {
		return !flushing;
	}

	public int drain(byte[] out, int offset, int length) {
		return deflater.deflate(out, offset, length, Deflater.SYNC_FLUSH);
	}
}
