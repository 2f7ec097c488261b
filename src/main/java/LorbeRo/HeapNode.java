package LorbeRo;

/**
 * A symbol and its frequency, ordered in MinHeap by frequency.
 */
class HeapNode {
	int frequency;
	int symbol;

	HeapNode(short frequency, int symbol) {
		this.frequency = frequency;
		this.symbol = symbol;
	}
}
