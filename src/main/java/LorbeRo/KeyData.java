package LorbeRo;

/**
 * RsaKeyBase under the name its callers use.
 */
class KeyData extends RsaKeyBase {
}
