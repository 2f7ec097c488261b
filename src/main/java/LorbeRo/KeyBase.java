package LorbeRo;

import java.math.BigInteger;

/**
 * The numbers of a DSA key: prime p, subprime q, base g, public value y and private value x.
 */
class KeyBase {
	BigInteger prime, subprime, base, publicValue, privateValue;
	String algorithm;

	void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
}
