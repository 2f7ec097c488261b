/*
 * Hands owner, lock and an optional kind straight to TypedPairBase.
 */
package LorbeRo;

public class TypedPair extends TypedPairBase
{
	public TypedPair(Object owner, Object lock)
	{
		super(owner, lock);
	}

	public TypedPair(Object owner, Object lock, int kind)
	{
		super(owner, lock, kind);
	}
}
