/*
 * Base class whose index starts at -1 until setIndex assigns one.
 */
package LorbeRo;

abstract class IndexHolder 
{
	protected int index = -1;

	public void setIndex(int value)
	{
		index = value;
	}
}
