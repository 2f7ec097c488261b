package LorbeRo;

/**
 * Base of the block digests: blockLength is the input block size in bytes and digest the last
 * result.
 */
public abstract class GeneralDigest {
	protected int blockLength;
	protected byte[] digest;

	public abstract void reset();

	protected abstract void update(byte[] bts, int offset, int len);

	protected abstract byte[] doFinal();
}
