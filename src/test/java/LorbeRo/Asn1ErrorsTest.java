/*
 * Feeds the element classes and key readers wrong tags, wrong lengths, wrong stage types, unknown
 * algorithms and short or mis-tagged key data, and checks the exception type, code and message
 * each one throws. Codes group the causes: 221 for tag or length mismatches, 222 for a stage of
 * the wrong type at encode, 225 for an unrecognized public key, and 280 for keys that cannot be
 * decoded. `fails` checks all three properties at once for cases where the message is part of the
 * contract.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPublicKey;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Wrong, short and unknown input, each with the error the code gives for it. */
class Asn1ErrorsTest {
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    /**
     * The exception types share no `getCode` visible here, so it is called reflectively;
     * `getDeclaredMethod` finds it only when declared on that exact class.
     */
    static void fails(Class<? extends RuntimeException> type, int code, String message, Executable run) {
        RuntimeException e = assertThrows(type, run);
        assertEquals(message, e.getMessage());
        try {
            assertEquals(code, type.getDeclaredMethod("getCode").invoke(e));
        } catch (ReflectiveOperationException x) {
            fail(x);
        }
    }

    @Test
    void elementsRefuseWrongTagsLengthsAndStageTypes() {
        // A SET tag where `FilterChain` expects a SEQUENCE is a tag mismatch, code 221.
        assertEquals(221, assertThrows(BufferException.class,
                () -> new FilterChain().parse(hex("3103020100"), 0)).getCode());
        // The content length claims one byte more than the two elements take.
        assertEquals(221, assertThrows(BufferException.class,
                () -> new TwoPartPacket().parse(hex("3007 020101 0401aa 05"), 0)).getCode());

        SafeContents safe = new SafeContents();
        safe.addStage(new AttributeValue());
        // A wrong stage type is accepted by `addStage` and only refused when encoding, with code
        // 222.
        fails(BufferException.class, 222, "Type validation error in SafeContents.", () -> safe.encodeTo(new DerWriter()));
        SetOfAttributeValues set = new SetOfAttributeValues();
        set.addStage(new SafeBag());
        fails(Asn1Exception.class, 222, "Type validation error in SetOfAttributeValues.", () -> set.encode(new AsnOutput()));
        ExtensionsElement ext = new ExtensionsElement();
        ext.addStage(new SafeBag());
        fails(XmlSecurityException.class, 222, "Type validation error in Extensions.", () -> ext.encodeTo(new DerCodec()));
    }

    @Test
    void publicKeyInfoChoosesTheKeyByItsAlgorithm() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
        g.initialize(1024);
        DSAPublicKey dsa = (DSAPublicKey) g.generateKeyPair().getPublic();
        PublicKeyInfo info = new PublicKeyInfo();
        // A real DSA public key from the platform generator is parsed, and the key part must
        // decode to the same Y value.
        info.parse(dsa.getEncoded(), 0);
        assertEquals(dsa.getY(), new java.math.BigInteger(info.keyImpl.value));

        byte[] ec = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic().getEncoded();
        info = new PublicKeyInfo();
        info.parse(ec, 0);
        // For EC the key is left as the bit string itself rather than decoded further.
        assertSame(info.publicKeyBits, info.keyImpl);

        String unknownOid = "300e 3007 06032b0601 0500 0303 000500"; // 1.3.6.1 with NULL parameters
        String unusedBits = "3017 300d 06092a864886f70d010101 0500 0306 01 3003020101";
        for (String der : new String[] { unknownOid, unusedBits })
            fails(Asn1Exception.class, 225, "Unrecognized public key format.", () -> new PublicKeyInfo().parse(hex(der), 0));
    }

    @Test
    void shortOrWrongKeysAreReportedByEachReader() {
        String pw = "Error decoding key: password was incorrect.";
        byte[] spki = hex("301a 300d 06092a864886f70d010101 0500 0309 00 3006 020105 020103");
        // Dropping the last two bytes makes the inner key elements end short of their stated
        // lengths.
        byte[] cut = Arrays.copyOf(spki, spki.length - 2);
        byte[] blob = hex("00000001 41 00000001 05");
        // A supplier gives each reader its own `PacketBuffer` over the same bytes.
        Supplier<PacketBuffer> shortBlob = () -> new PacketBuffer(blob);

        fails(BufferException.class, 280, pw, () -> new EncryptedRsaKey(cut, "x"));
        // Well-formed DER that is not an RSA key gets a format message rather than the password
        // message.
        fails(BufferException.class, 280, "Unknown ASN.1 format for RSA key.", () -> new EncryptedRsaKey(hex("3003040100"), "x"));
        fails(XmlSecurityException.class, 280, pw, () -> new DsaPrivateKeyDecoder(cut, "dsa"));
        // A wrongly tagged DSA key is reported the same way.
        fails(XmlSecurityException.class, 280, pw, () -> new DsaPrivateKeyDecoder(hex("3006 020100 040100"), "dsa"));
        fails(ServerException.class, 280, pw, () -> new PrivateKeyDecoder(blob, "c"));
        fails(BufferException.class, 280, pw, () -> new RsaPrivateKey(shortBlob.get(), shortBlob.get(), "x"));
        fails(BufferException.class, 280, pw, () -> new PrivateKeyData(shortBlob.get(), "x"));
        fails(CompressionException.class, 280, pw, () -> new DhPublicKey(new KeyReader(hex("020105")), "AQ=="));
        // The last integer's content is cut off, so `RsaKey` reports the password message with
        // code 280.
        fails(CodecException.class, 280, pw, () -> new RsaKey(new KeyReader(hex("020105 020107 0202")), "x"));
    }
}
