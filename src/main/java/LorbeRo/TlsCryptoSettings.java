/*
 * Holds TLS-related constants: names for the hash, HMAC and PRF functions, three ECDSA curve
 * names, a key storage provider name and a default version. Each instance has private handshake
 * fields: a master secret and the client and server randoms, all null until set, plus a handshake
 * state that starts at PHASE_NONE. The PHASE_ values are numbered 0 to 5.
 */
package LorbeRo;

public class TlsCryptoSettings extends TlsBase
{
    public static String HASH_NAME = "HASH";
    public static String HMAC_NAME = "HMAC";
    public static String TLS_PRF_NAME = "TLS_PRF";

    /**
     * These are static but not final, so they are not compile-time constants and cannot be used as
     * switch case labels.
     */
    public static int PHASE_NONE = 0;
    public static int PHASE_CLIENT_HELLO = 1;
    public static int PHASE_SERVER_HELLO = 2;
    public static int PHASE_KEY_EXCHANGE = 3;
    public static int PHASE_FINISHED = 4;
    public static int PHASE_CLOSED = 5;

    private static String ECDSA_P256_CURVE = "ECDSA_P256";
    private static String ECDSA_P384_CURVE = "ECDSA_P384";
    private static String ECDSA_P521_CURVE = "ECDSA_P521";

    private static String CNG_PROVIDER_NAME = "Microsoft Software Key Storage Provider";

    private static int DEFAULT_VERSION = 2;

    private byte[] masterSecret = null;
    private byte[] clientRandom = null;
    private byte[] serverRandom = null;
  
    private int handshakeState = PHASE_NONE;
}
