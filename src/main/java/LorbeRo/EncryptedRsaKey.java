/*
 * Reads an RSA modulus and exponent out of DER-encoded key bytes with a DerWriter, then hands the
 * password to applyPassword. Depending on tag bits, the content may be unwrapped once more before
 * the two integers are read. Decoding failures are reported as BufferException 280 with an
 * incorrect-password message.
 */
package LorbeRo;

import java.math.BigInteger;

class EncryptedRsaKey extends RsaKeyBase {

  public EncryptedRsaKey (byte[] private_key, String key_password) {
    super();

    // Decode the header
    DerWriter asn1 = new DerWriter (private_key);
    byte[] basekey = null;
    // A read failure here is reported as an incorrect password, not as malformed input.
    try {
      asn1.readSequence(); // Sequence
      basekey = asn1.readBytes();
    }
    catch (Exception e) {
      throw new BufferException(280,
                                "Error decoding key: "
                                + "password was incorrect.");
    }

    if ((asn1.getTag() & 0x10)
          == 16) {
      DerWriter reader2 = new DerWriter (basekey);
      reader2.skip();
      reader2.readNext();
      basekey = asn1.readBytes();
    }

    if ((asn1.getTag() & 3)
          == 3) {
      // The first content byte is dropped and the rest is parsed again as a sequence. For example,
      // 141 content bytes leave 140 to parse.
      byte unused_bits = basekey[0];
      asn1 = new DerWriter (ByteUtils.copy (basekey, 1, basekey.length-1));
      asn1.readSequence(); // Sequence
      basekey = asn1.readBytes();
    }

    if ((asn1.getTag() & 2)
          != 2) {
      throw new BufferException (280,
                        "Unknown ASN.1 format for RSA key.");
    }

    // Now finally read the integers
    try {
      // The modulus is read first and the exponent second, both as non-negative values because
      // signum is 1.
      this.modulus = new BigInteger(1, basekey);
      basekey = asn1.readBytes();
      this.exponent = new BigInteger(1, basekey);
    }
    catch (Exception e) {
      throw new BufferException(
                280,
                "Error decoding key: "
                + "password was incorrect.");
    }

    // Runs only after both integers decoded without error.
    applyPassword(key_password);
  }
}
