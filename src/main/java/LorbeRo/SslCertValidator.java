package LorbeRo;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

/**
 * Decides whether a server certificate is refused, given the configured sslcert: empty keeps the
 * default decision, "*" accepts any certificate, otherwise the server certificate must be the given
 * one (PEM or base64 text, a file holding it, or a SHA-1 or SHA-256 thumbprint in hex).
 */
public class SslCertValidator {

    /**
     * Returns the new cancel flag: true refuses the certificate.
     */
    public static boolean validate(String sslcert, String logFile, byte[] serverCert, boolean cancel) throws Exception {
        if (StringUtils.isNullOrEmpty(sslcert)) {
            return cancel;
        }
        if (sslcert.trim().equals("*")) {
            return false;
        }
        String text = sslcert.trim();
        if (!text.startsWith("-----") && new File(text).isFile()) {
            text = new String(Files.readAllBytes(new File(text).toPath()), "ISO-8859-1").trim();
        }
        String hex = text.replaceAll("[:\\s]", "").toLowerCase();
        if (hex.matches("[0-9a-f]{40}|[0-9a-f]{64}")) {
            MessageDigest md = MessageDigest.getInstance(hex.length() == 40 ? "SHA-1" : "SHA-256");
            if (hex.equals(StringUtils.toHex(md.digest(serverCert), true))) {
                return false;
            }
        } else {
            String b64 = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            if (Arrays.equals(Base64.getDecoder().decode(b64), serverCert)) {
                return false;
            }
        }
        if (!StringUtils.isNullOrEmpty(logFile)) {
            Logger2.get(logFile).log(1, "The server certificate does not match the configured sslcert.");
        }
        return true;
    }
}
