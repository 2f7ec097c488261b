package LorbeRo;

/**
 * A RandomSource is a class that can be used to generate random bytes.
 */
public abstract class RandomSource 
{
	/**
	 * Static factory methods for creating a random generator of a certain algorithm.
	 * @throws UnsupportedRandomException if the algorithm is not supported
	 */
	public static RandomSource create() throws UnsupportedRandomException 
	{
		// The default algorithm is "RNG".
		return create("RNG");
	}

	public static RandomSource create(String algo) throws UnsupportedRandomException 
	{
		// Only names StringUtils.matches accepts against "RNG" produce a generator; every other
		// name throws.
		if(StringUtils.matches(algo, "RNG"))
		{
			return new SecureRandomSource();
		}
		
		throw new UnsupportedRandomException("Random number generator " + algo + " is not supported.");
	}

	/**
	 * Returns n bytes from a new SecureRandomSource.
	 */
	public static byte[] nextBytes(int n)
	{
		byte[] bytes = new byte[n];
		new SecureRandomSource().nextBytes(bytes);
		return bytes;
	}

	public abstract void nextBytes(byte[] bytes);
	
	public abstract void addSeedMaterial(byte[] seed);
}
