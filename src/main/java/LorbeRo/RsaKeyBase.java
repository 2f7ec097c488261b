package LorbeRo;

import java.math.BigInteger;

/**
 * The numbers of an RSA key. A reader fills in those it finds, then calls setPassword (also
 * loadKey, applyPassword) or setComment; these make the second names (prime1 and prime2 for
 * primeP and primeQ, exponent for publicExponent) hold the same numbers.
 */
class RsaKeyBase {
	BigInteger modulus, publicExponent, exponent, privateExponent;
	BigInteger primeP, primeQ, prime1, prime2, coefficient;
	String password, comment;

	void setPassword(String password) {
		this.password = password;
		join();
	}

	void loadKey(String password) {
		setPassword(password);
	}

	void applyPassword(String password) {
		setPassword(password);
	}

	void setComment(String comment) {
		this.comment = comment;
		join();
	}

	private void join() {
		if (primeP == null) {
			primeP = prime1;
			primeQ = prime2;
		} else {
			prime1 = primeP;
			prime2 = primeQ;
		}
		if (publicExponent == null)
			publicExponent = exponent;
		else
			exponent = publicExponent;
	}
}
