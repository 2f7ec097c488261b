package LorbeRo;

/**
 * DerWriter under the name its callers use.
 */
class ByteWriter extends DerWriter {
}
