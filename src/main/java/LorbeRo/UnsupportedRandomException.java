package LorbeRo;

/**
 * Thrown by RandomSource.create for an unknown generator name.
 */
public class UnsupportedRandomException extends Exception
{
	public UnsupportedRandomException(String message)
	{
		super(message);
	}
}
