package LorbeRo;

/**
 * AlgorithmIdentifier under the name its callers use.
 */
class DialectSupport extends AlgorithmIdentifier {
}
