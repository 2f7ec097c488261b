package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.interfaces.DHPublicKey;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job L3: real keys decode into the JDK's numbers, and written DER reads back the same. */
class L3KeyReadersTest {
    @TempDir
    Path dir;

    static KeyPair pair(String algorithm) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(algorithm);
        g.initialize(1024);
        return g.generateKeyPair();
    }

    static BigInteger num(BerElement e) {
        return new BigInteger(e.value);
    }

    /** Runs a tool in dir, or skips the test when it is not installed. */
    byte[] run(byte[] in, String... cmd) throws Exception {
        Assumptions.assumeTrue(new File("/usr/bin/" + cmd[0]).exists(), cmd[0] + " not installed");
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).start();
        p.getOutputStream().write(in);
        p.getOutputStream().close();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor(), new String(p.getErrorStream().readAllBytes()));
        return out;
    }

    @Test
    void realKeysDecodeToTheJdkNumbers() throws Exception {
        KeyPair rsa = pair("RSA");
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) rsa.getPrivate();

        // PKCS#1 RSAPrivateKey, written by openssl from the JDK's PKCS#8.
        byte[] pkcs1 = run(k.getEncoded(), "openssl", "pkey", "-inform", "DER", "-outform", "DER");
        FilterChain fc = new FilterChain();
        assertEquals(pkcs1.length, fc.parse(pkcs1, 0));
        assertTrue(fc.decoded);
        assertEquals(k.getModulus(), num(fc.modulus));
        assertEquals(k.getPublicExponent(), num(fc.publicExponent));
        assertEquals(k.getPrivateExponent(), num(fc.privateExponent));
        assertEquals(k.getPrimeP(), num(fc.prime1));
        assertEquals(k.getCrtCoefficient(), num(fc.coefficient));
        ByteWriter w = new ByteWriter();
        fc.write(w);
        assertArrayEquals(pkcs1, w.toByteArray());

        // The public key as X.509 SubjectPublicKeyInfo, through both readers.
        byte[] spki = rsa.getPublic().getEncoded();
        PublicKeyInfo info = new PublicKeyInfo();
        assertEquals(spki.length, info.parse(spki, 0));
        assertEquals("1.2.840.113549.1.1.1", info.algorithm.oid.value);
        assertEquals(k.getModulus(), num(((RsaPublicKey) info.keyImpl).modulus));
        AsnOutput out = new AsnOutput();
        info.encode(out);
        assertArrayEquals(spki, out.toByteArray());
        EncryptedRsaKey pub = new EncryptedRsaKey(spki, "pw");
        assertEquals(k.getModulus(), pub.modulus);
        assertEquals(k.getPublicExponent(), pub.exponent);

        // OpenSSH RSA, converted by ssh-keygen; its private section follows two check numbers.
        Path file = dir.resolve("id_rsa");
        Files.writeString(file, "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(k.getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        file.toFile().setReadable(false, false);
        file.toFile().setReadable(true, true);
        run(new byte[0], "ssh-keygen", "-q", "-p", "-N", "", "-P", "", "-f", file.toString());
        String pem = Files.readString(file);
        assertTrue(pem.startsWith("-----BEGIN OPENSSH PRIVATE KEY-----"));
        byte[] bin = Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]+-----", ""));
        ByteBuffer b = ByteBuffer.wrap(bin, 15, bin.length - 15); // after "openssh-key-v1\0"
        for (int i = 0; i < 3; i++) // cipher, kdf, kdf options
            b.position(b.getInt() + b.position());
        b.getInt(); // one key
        b.position(b.getInt() + b.position()); // its public part
        int len = b.getInt();
        byte[] section = Arrays.copyOfRange(bin, b.position(), b.position() + len);
        PrivateKeyDecoder ssh = new PrivateKeyDecoder(Arrays.copyOfRange(section, 8, section.length), "me");
        assertEquals(k.getModulus(), ssh.modulus);
        assertEquals(k.getPrivateExponent(), ssh.privateExponent);
        assertEquals(k.getPrimeQ(), ssh.prime2);
        assertEquals(k.getCrtCoefficient(), ssh.coefficient);

        // DSA as PKCS#8 from the JDK and as OpenSSL's own form, which also holds y.
        KeyPair dsaPair = pair("DSA");
        DSAPrivateKey dsa = (DSAPrivateKey) dsaPair.getPrivate();
        byte[] traditional = run(dsa.getEncoded(), "openssl", "pkey", "-inform", "DER", "-outform", "DER");
        for (byte[] der : new byte[][] { dsa.getEncoded(), traditional }) {
            DsaPrivateKeyDecoder d = new DsaPrivateKeyDecoder(der, "dsa");
            assertEquals(dsa.getParams().getP(), d.prime);
            assertEquals(dsa.getParams().getQ(), d.subprime);
            assertEquals(dsa.getParams().getG(), d.base);
            assertEquals(dsa.getX(), d.privateValue);
        }
        assertEquals(((java.security.interfaces.DSAPublicKey) dsaPair.getPublic()).getY(),
                new DsaPrivateKeyDecoder(traditional, "dsa").publicValue);

        // DH public key: parameters read from the SubjectPublicKeyInfo, y given in base64.
        DHPublicKey dh = (DHPublicKey) pair("DH").getPublic();
        KeyReader r = new KeyReader(dh.getEncoded());
        r.readSequence();
        r.readSequence();
        r.skip();
        r.readSequence();
        DhPublicKey key = new DhPublicKey(r, Base64.getEncoder().encodeToString(dh.getY().toByteArray()));
        assertEquals(dh.getParams().getP(), key.modulus);
        assertEquals(dh.getParams().getG(), key.generator);
        assertEquals(dh.getY(), key.publicValue);
    }
}
