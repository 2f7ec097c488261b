/*
 * Hands a key and value unchanged to PairBase's constructor.
 */
package LorbeRo;

public class ValuePair extends PairBase
{
	public ValuePair(Object key, Object value)
	{
		super(key, value);
	}
}
