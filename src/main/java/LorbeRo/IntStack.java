/*
 * Stack of ints in an array that doubles when it fills. clear resets the count but keeps the
 * array.
 */
package LorbeRo;

class IntStack 
{
	private static final int INITIAL_CAPACITY = 16;
	private int[] items;
	private int capacity;
	private int size;
	
	public void clear()
	{
		this.size = 0;
	}

	public IntStack() 
	{
		this.items = new int[INITIAL_CAPACITY];
		this.capacity = INITIAL_CAPACITY;
		this.size = 0;
	}
	
	public void push(int item)
	{
		// Growth happens right after a push fills the last slot, so the next push always has room;
		// for example, pushing the 16th item grows the capacity to 32.
		this.items[this.size++] = item;
		if (this.size == this.capacity) {
			this.capacity *= 2;
			int[] newItems = new int[this.capacity];
			System.arraycopy(this.items, 0, newItems, 0, this.size);
			this.items = newItems;
		}
	} 
	
	public int pop()
	{
		// Popping or peeking an empty stack reads index -1 and throws
		// ArrayIndexOutOfBoundsException.
		return items[--size];
	}

    public int peek()
    {
        return items[size - 1];
    }
	
	public int size()
	{
		return size;
	}
}
