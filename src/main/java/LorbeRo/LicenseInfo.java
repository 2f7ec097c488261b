package LorbeRo;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;

/**
 * A license key is "TYPE:EXPIRY:SIGNATURE": the type (FULL or TRIAL), the last day it is valid
 * (yyyy-MM-dd) and the license server's signature over the node id, type and expiry.
 */
public class LicenseInfo {
    public static final String TYPE_NONE = "NONE";
    public static final String TYPE_INVALID = "INVALID";
    public static final String TYPE_EXPIRED = "EXPIRED";
    public static final String TYPE_FULL = "FULL";
    public static final String TYPE_TRIAL = "TRIAL";

    private static final String SERVER_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuooJicyUoxp7K5uEw481dFkugOqje6kR8VEVGe7lmR17P8ELOAiq/pF5IgEsWowvVTci06ZtZomPyyPkhyoxzUCU21hejVvDKABPjBkWGmIBwV2MFM6IqkuQwmx4ue/UGEFxpPlRbZ/BlhpLT+YvdOLEJqjw/SXnEt0aAq4xInGNt2kTnxHkoaCMreo76tiV6SzI7j9MXTSj5tTlcmaqnLm17N0u5Bv8xl83RblmDFiUBS8+wNp+uLcKZy1Gs/UmVVEA8nRlgTs33qQF+MeXGHNBGnMDDMvSjaHUJaQRkvD0fas02YDQB4phuteLDxFRSCTa8lcFVXGx+lTMBiDP7QIDAQAB";

    public static String LIC_TYPE_OF_LICENSE(String key) {
        if (key == null || key.isEmpty()) {
            return TYPE_NONE;
        }
        String[] parts = key.trim().split(":");
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(SERVER_KEY)));
            signature.initVerify(publicKey);
            String signed = RuntimeKeyChecker.LIC_GETNODEID() + ":" + parts[0] + ":" + parts[1];
            signature.update(signed.getBytes(StandardCharsets.UTF_8));
            if (parts.length != 3 || !signature.verify(Base64.getDecoder().decode(parts[2]))) {
                return TYPE_INVALID;
            }
        } catch (Exception e) {
            return TYPE_INVALID;
        }
        return daysLeft(key) < 0 ? TYPE_EXPIRED : parts[0];
    }

    /**
     * The days from today to the key's expiry; call only on a key that LIC_TYPE_OF_LICENSE accepts.
     */
    static long daysLeft(String key) {
        return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(key.trim().split(":")[1]));
    }
}
