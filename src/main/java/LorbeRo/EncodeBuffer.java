package LorbeRo;

/**
 * DerWriter under the name its callers use.
 */
class EncodeBuffer extends DerWriter {
}
