/*
 * An RSA key whose numbers come from a KeyReader; the key is then finished by loadKey using the
 * password.
 */
package LorbeRo;

import java.math.BigInteger;

class RsaKey extends RsaKeyBase
{
	/** For readers that fill in the numbers themselves. */
	RsaKey()
	{
	}

	public RsaKey(KeyReader reader, String pwd)
	{
		// The four byte strings are read in a fixed order: P, Q, private exponent, modulus. Each
		// is taken as a non-negative BigInteger because of signum 1.
		try
		{
			primeP = new BigInteger(1,reader.readBytes());
			primeQ = new BigInteger(1,reader.readBytes());
			privateExponent = new BigInteger(1,reader.readBytes());
			modulus = new BigInteger(1,reader.readBytes());
		}
		catch(Exception ex)
		{
			// Any read or decode failure is reported as code 280, a wrong password.
			throw new CodecException(280,"Error decoding key: password was incorrect.");
		}

		loadKey(pwd);
	}
}
