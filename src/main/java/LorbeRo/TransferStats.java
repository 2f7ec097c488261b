package LorbeRo;

/**
 * Per-direction transfer counters of a TransferSession; none is read yet.
 */
class TransferStats {
}
