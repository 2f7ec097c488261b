package LorbeRo;

/**
 * Concrete pair; all behaviour comes from TypedPairBase.
 */
public class TypedPair extends TypedPairBase
{
	public TypedPair(Object key, Object value)
	{
		super(key, value);
	}

	public TypedPair(Object key, Object value, int kind)
	{
		super(key, value, kind);
	}
}
