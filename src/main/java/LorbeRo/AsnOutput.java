package LorbeRo;

/**
 * DerWriter under the name its callers use.
 */
class AsnOutput extends DerWriter {
}
