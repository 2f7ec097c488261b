package LorbeRo;

class MinHeap 
{
	/**
	 * This value is larger than any short frequency, so a missing child never wins a comparison.
	 */
	public static int INFINITY = 50000000;

    HeapNode nodes[];

    public int count = 0;

    /**
     * Moves node i down until neither child has a smaller frequency.
     */
    private void siftDown(int i)
    {
        int left = ((2 * i) + 1 < count) ? nodes[(2 * i) + 1].frequency : INFINITY;
        int right = ((2 * i) + 2 < count) ? nodes[(2 * i) + 2].frequency : INFINITY;
        int k;

        k = i;
        if (left < nodes[i].frequency)
        {
            k = (2 * i) + 1;
        }
        if (right < nodes[k].frequency)
        {
            k = (2 * i) + 2;
        }
        if (k != i)
        {
            HeapNode tmp;
            tmp = nodes[i];
            nodes[i] = nodes[k];
            nodes[k] = tmp;
            siftDown(k);
        }
    }
    
    /*
     * The constructor creates a min heap from the non-zero entries of an array of shorts.
     */
    public MinHeap(short[] freq, int size) throws HeapException
    {
        nodes = new HeapNode[size];
        count = 0;
        for (int i = 0; i < freq.length; i++)
        {
            if (freq[i] != 0)
            {
                nodes[count++] = new HeapNode(freq[i], i);
            }
        }

        // Fewer than two non-zero entries are rejected.
        if (count < 2)
        {
            throw new HeapException(132, "Trivial heap exception.");
        }

        // Builds the heap bottom-up, starting from the last node that has a child.
        for (int i = (count / 2) - 1; i >= 0; i--)
        {
            siftDown(i);
        }
    }

    /*
     * The extractMin method extracts the HeapNode object with the smallest
     * frequency from the MinHeap object and returns it to the calling object.
     */
    public HeapNode extractMin() throws HeapException
    {
        HeapNode tmp;
        if (count < 1)
        {
            throw new HeapException(199, "extract attempted of empty heap");
        }
        else
            tmp = nodes[0];

        // The last node replaces the root and sinks, so the smallest frequency is at index 0
        // again.
        nodes[0] = nodes[count - 1];
        count--;
        siftDown(0);

        return tmp;
    }

    /*
     * The insert method inserts the HeapNode object pased to it into the MinHeap
     * object.
     */
    public void insert(HeapNode in) throws HeapException
    {
        if (count != nodes.length)
        {
            count++;
            int j = count - 1;
            // Parents larger than the new node move down until its slot is found. A full array
            // throws instead of growing.
            while (j > 0 && nodes[(j - 1) / 2].frequency > in.frequency)
            {
                nodes[j] = nodes[(j - 1) / 2];
                j = (j - 1) / 2;
            }
            nodes[j] = in;
        }
        else
        {
            throw new HeapException(199, "heap too large");
        }
    }
}
