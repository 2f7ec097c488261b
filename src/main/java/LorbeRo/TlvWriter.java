package LorbeRo;

/**
 * DerWriter under the name its callers use.
 */
class TlvWriter extends DerWriter {
}
