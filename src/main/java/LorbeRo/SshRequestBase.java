package LorbeRo;

/**
 * Base of the SSH request types.
 */
abstract class SshRequestBase {
	static final byte[] EMPTY_BYTES = new byte[0];
}
