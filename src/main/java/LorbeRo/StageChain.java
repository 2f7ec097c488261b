package LorbeRo;

/**
 * A chain of stages, each an Asn1Element.
 */
abstract class StageChain extends FilterChain2 {
}
