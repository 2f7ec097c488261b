package LorbeRo;

import java.math.BigInteger;

class DsaPrivateKeyDecoder extends KeyBase 
{
	/**
	 * Reads the encoded key and attempts to parse it. If anything is incorrectly parsed,
	 * then we assert that the password is not correct.
	 * Or, more realistically, the data may be corrupt.
	 * @param data the encoded key
	 * @param algorithm the key algorithm
	 */
	DsaPrivateKeyDecoder(byte[] data, String algorithm) {
		// Every failure, including the "Unknown ASN.1 format" errors thrown inside, is caught
		// below and reported as error 280 with the password message.
		try {
			DerCodec codec = new DerCodec(data);
			// Parameters are read from the outer stream unless they turn out to be wrapped.
			DerCodec paramsCodec = codec;
			try {		
				codec.enterSequence();
				// Consume the version.
				codec.readInteger();
			} catch (Exception e) {
				// In the event of some kind of problem, let's assume a bad password.
				throw new XmlSecurityException(280, "Error decoding key: password was incorrect.");
			}
			byte[] bytes = codec.readBytes();
			// The domain parameters may be wrapped in a nested structure
			if ((codec.getTag() & 0x10) == 16) {
				DerCodec tempCodec = new DerCodec(bytes);
				tempCodec.enterOctetString();
				paramsCodec = new DerCodec(tempCodec.readBytes());
				bytes = paramsCodec.readBytes();
			}
			if ((paramsCodec.getTag() & 2) != 2)
				throw new XmlSecurityException(280, "Unknown ASN.1 format for DSA key.");
			
			// Values are read as unsigned big-endian, so a leading high bit never makes them
			// negative.
			prime = new BigInteger(1, bytes);
			subprime = new BigInteger(1, paramsCodec.readBytes());
			base = new BigInteger(1, paramsCodec.readBytes());

			bytes = codec.readBytes();
			// The private value may be wrapped in an octet string
			if ((codec.getTag() & 4) == 4) {
				codec = new DerCodec(bytes);
				bytes = codec.readBytes();
			}
			if ((codec.getTag() & 2) != 2)
				throw new XmlSecurityException(280, "Unknown ASN.1 format for DSA key.");			
			
			// When more data follows, the integer just read is the public value and the next one
			// is the private value.
			if (codec.hasMore()) {
				publicValue = new BigInteger(1, bytes);
				
				bytes = codec.readBytes();
				if ((codec.getTag() & 2) != 2)
					throw new XmlSecurityException(280, "Unknown ASN.1 format for DSA key.");															
			}
			privateValue = new BigInteger(1, bytes);
		} catch(Exception x) {
			throw new XmlSecurityException(280, "Error decoding key: password was incorrect.");
		}
		this.setAlgorithm(algorithm); 
	}
}
