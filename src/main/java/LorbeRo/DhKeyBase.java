package LorbeRo;

import java.math.BigInteger;
import java.util.Base64;

/**
 * The numbers of a Diffie-Hellman key: modulus p, generator g and public value y.
 */
class DhKeyBase {
	BigInteger modulus, generator, publicValue;

	/** Takes the public value in base64, as XML signature key values carry it. */
	void setPublicValue(String value) {
		publicValue = new BigInteger(1, Base64.getMimeDecoder().decode(value));
	}
}
