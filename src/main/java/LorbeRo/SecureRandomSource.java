/*
 * Draws random bytes from a SecureRandom. Seed material is added through setSeed, which
 * supplements the existing seed rather than replacing it.
 */
package LorbeRo;

import java.security.SecureRandom;

public class SecureRandomSource extends RandomSource
{
	private SecureRandom random = null;

	public SecureRandomSource()
	{
		random = new SecureRandom();
	}

	@Override
	public void nextBytes(byte[] bytes)
	{
		random.nextBytes(bytes);
	}

	@Override
	public void addSeedMaterial(byte[] seed)
	{
		random.setSeed(seed);
	}
}
