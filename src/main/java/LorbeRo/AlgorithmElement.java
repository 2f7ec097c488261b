package LorbeRo;

/**
 * AlgorithmIdentifier under the name its callers use.
 */
class AlgorithmElement extends AlgorithmIdentifier {
}
