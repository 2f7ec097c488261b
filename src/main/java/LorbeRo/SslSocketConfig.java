/*
 * Holds TLS settings for a socket (protocol, key material, cipher suite list, minimum cipher
 * strength and protocol mask) and applies them to an SSLSocket when connecting. connect stores the
 * plain socket and calls initSocket. It then narrows and orders the cipher suites on sslSocket and
 * runs the handshake, on a new thread when a parent socket exists or inline otherwise. Completion
 * is signalled through a shared flag and notifyAll on the lock, failures go through recordError,
 * and rethrowPending raises any pendingError on the caller's thread. reset, log, onError and
 * several other hooks have empty bodies here.
 */
package LorbeRo;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

/**
 *   Base ssl implementation.
**/

class SslSocketConfig extends SocketBase {
  /**
   * Entries pair by position with PROTOCOL_FLAGS, so both arrays must keep the same length and
   * order.
   */
  static final String[] PROTOCOL_NAMES = {
    "TLSv1", "TLSv1.1", "TLSv1.2", "SSLv3", "SSLv2Hello", "",
  };
  static final int[] PROTOCOL_FLAGS = {
    192, 768, 3072, 48, 12, 3,
  };
  protected String protocol = "TLS";
  protected String keyAlgorithm = "";
  protected boolean preferDhe = false;
  protected boolean modernTls;
  protected String defaultKeyManagerAlgorithm = "SunX509";
  protected String trustManagerAlgorithm;
  protected String certificateAlias = "";
  protected int minStrength;
  /**
   * 4032 is the sum of the first three PROTOCOL_FLAGS entries, 192 + 768 + 3072, which pair with
   * TLSv1 to TLSv1.2.
   */
  protected int protocolMask = 4032;
  /**
   * A first entry of "*" means the socket's own suite list is used instead of a fixed one.
   */
  protected String[] cipherSuites = {"*"};
  protected KeyStoreSource keyStore = null;
  protected KeyStoreSource trustStore = null;
  protected SocketBase parentSocket;
  protected Socket socket;
  protected SSLSocket sslSocket;
  protected KeyStoreSource keyManager = null;

  SslSocketConfig(SocketBase tcpSocket, Object aLock) {
    super(aLock);
    trustManagerAlgorithm = defaultKeyManagerAlgorithm;
    parentSocket = tcpSocket;
    // Only this constructor sets modernTls from jvmVersion (at least 5.0); the no-argument
    // constructor leaves it false.
    modernTls = jvmVersion >= 5.0;
  }

  SslSocketConfig() throws Exception {
    super(null);
    trustManagerAlgorithm = defaultKeyManagerAlgorithm;
    parentSocket = null;
  }

  /**
   * Estimates key strength in bits from the suite name. A known bulk cipher sets a base value, and
   * the last numeric "_"-token after it overrides that value. For example,
   * SSL_RSA_WITH_3DES_EDE_CBC_SHA gives 168 because SHA is not a number, and
   * SSL_RSA_WITH_RC4_128_MD5 gives 128. An unknown cipher scans the whole name, so
   * TLS_RSA_WITH_AES_256_CBC_SHA gives 256. A name without _WITH_ scores 0.
   */
  private int cipherStrength(String cipherSuite) {
    String cipher = cipherSuite.toUpperCase();
    int strength = 0;
    int withIndex = cipher.indexOf("_WITH_");

    if (withIndex != -1) {
      int pos = withIndex + "_WITH_".length();

      String cipherName = cipher.substring(pos);
      if (cipherName.startsWith("FORTEZZA_CBC")) {
        strength = 96;
        pos += "FORTEZZA_CBC".length();
      }
      else if (cipherName.startsWith("IDEA_CBC")) {
        strength = 128;
        pos += "IDEA_CBC".length();
      }
      else if (cipherName.startsWith("RC2_CBC")) {
        pos += "RC2_CBC".length();
      }
      else if (cipherName.startsWith("RC4")) {
        pos += "RC4".length();
      }
      else if (cipherName.startsWith("DES40_CBC")) {
        strength = 40;
        pos += "DES40_CBC".length();
      }
      else if (cipherName.startsWith("DES_CBC")) {
        strength = 56;
        pos += "DES_CBC".length();
      }
      else if (cipherName.startsWith("3DES_EDE_CBC")) {
        strength = 168;
        pos += "3DES_EDE_CBC".length();
      }
      else {
        // unknown cipher: scan the whole suite name for a key size
        pos = -1;
      }
      StringTokenizer st = new StringTokenizer(cipher.substring(pos + 1), "_");

      while (st.hasMoreTokens()) {
        try {
          strength = Integer.parseInt(st.nextToken());
        }
        catch (Exception f) {}
      }
    }
    return strength;
  }

  /**
   * With "*" this uses the socket's enabled suites when modernTls is set and all supported suites
   * otherwise; without it the configured list is used. A nonzero minStrength then keeps only
   * suites scoring at least that value, and an empty configured list is returned as is.
   */
  private String[] enabledCipherSuites() {
    if (cipherSuites.length == 0)
      return cipherSuites;
    String[] result = new String[0];

    if (cipherSuites[0].equals("*"))
      result = modernTls ? sslSocket.getEnabledCipherSuites() : sslSocket.getSupportedCipherSuites();
    else
      result = cipherSuites;
    if (minStrength != 0) {
      Vector v = new Vector();

      for (int i = 0; i < result.length; i++) {
        String suite = result[i];

        if (cipherStrength(suite) >= minStrength)
          v.addElement(suite);
      }
      return (String[])v.toArray(new String[v.size()]);
    }
    return result;
  }

  void reset() {
  }
  void resetSession() throws BufferException {
  }
  void clearState() {
  }
  void initSocket(Socket socket, String host, boolean enableSni, boolean checkHostName) throws BufferException {
  }

  protected void applyCipherSuites(boolean clientMode) {
    String[] suites = enabledCipherSuites();

    // Moves DHE suites to the front by swapping each one into the next front slot, so the DHE
    // suites keep their relative order while the others may be reordered.
    if (isPreferDhe()) {
      int indexOfDhe = 0;
      for (int i = 0; i < suites.length; i++) {
        if ((suites[i].contains("_DHE_")) && (indexOfDhe <= i)) {
          String dheSuite = suites[indexOfDhe];
          suites[indexOfDhe] = suites[i];
          suites[i] = dheSuite;
          indexOfDhe++;
        }
      }
    }
    StringBuffer enabledSuites = new StringBuffer();

    for (int i = 0; i < suites.length; i++) {
      enabledSuites.append(suites[i]);
      if (i < suites.length - 1) {
        enabledSuites.append("; ");
      }

    }

    log("Enabling requested cipher suites [" + enabledSuites + "]");
    sslSocket.setEnabledCipherSuites(suites);
    sslSocket.setUseClientMode(clientMode);
  }

  /**
   * Clears pendingError before throwing, so each recorded error is raised only once.
   */
  void rethrowPending() throws BufferException {
    if (pendingError != null) {
      log(pendingError.getMessage());
      BufferException e = pendingError;

      pendingError = null;
      throw e;
    }
  }
  /**
   * "*" maps to TLS, and clearState runs only when the normalized value actually changes.
   */
  void setProtocol(String value) {
    String oldValue = protocol;
    protocol = ByteUtils.normalize(value);
    if (protocol.equals("*"))
      protocol = "TLS";
    if (!protocol.equals(oldValue))
      clearState();
  }
  String getProtocol() {
    return protocol;
  }

  void setPreferDhe(boolean value) {
    preferDhe = value;
  }
  boolean isPreferDhe() {
    return preferDhe;
  }
  void setModernTls(boolean value) {
    modernTls = value;
  }
  boolean isModernTls() {
    return modernTls;
  }

  void setKeyAlgorithm(String value) throws BufferException {
    String oldValue = keyAlgorithm;
    keyAlgorithm = ByteUtils.normalize(value);
    if (!keyAlgorithm.equals(oldValue)) {
      reset();
      resetSession();
      clearState();
    }
  }
  String getKeyAlgorithm() {
    return keyAlgorithm;
  }

  /**
   * Any change of key manager, including to null, runs reset, resetSession and clearState; setting
   * the same object again, or null over null, does nothing.
   */
  void setKeyManager(KeyStoreSource value) throws BufferException {
    KeyStoreSource old = keyManager;
    keyManager = value;
    if (((value == null) && (old != null)) || ((value != null) && (value != old))) {
      reset();
      resetSession();
      clearState();
    }
  }
  /**
   * Unlike setKeyAlgorithm and setKeyManager, replacing the key store triggers no reset.
   */
  public void setKeyStore(KeyStoreSource store) throws BufferException {
    keyStore = store;
  }
  KeyStoreSource getTrustStore() {
    return trustStore;
  }

  void setMinStrength(int value) {
    minStrength = value;
  }
  int getMinStrength() {
    return minStrength;
  }

  void setProtocolMask(int value) {
    protocolMask = value;
  }
  int getProtocolMask() {
    return protocolMask;
  }

  /**
   * Splits on semicolons and trims each entry, so "A; B;;C" yields A, B and C because
   * StringTokenizer skips empty tokens. getCipherSuites joins them back with "; ", and a blank
   * value yields an empty list.
   */
  void setCipherSuites(String value) {
    String nvalue = ByteUtils.normalize(value);
    Vector v = new Vector();
    StringTokenizer tok = new StringTokenizer(nvalue, ";");

    while (tok.hasMoreTokens())
      v.addElement(tok.nextToken().trim());
    cipherSuites = (String[])v.toArray(new String[v.size()]);
  }
  String getCipherSuites() {
    StringBuffer value = new StringBuffer();

    for (int i = 0; i < cipherSuites.length; i++) {
      value.append(cipherSuites[i]);
      if (i < cipherSuites.length - 1)
        value.append("; ");
    }
    return value.toString();
  }

  /**
   * The cipher suites are applied before the existing-socket check. When findExistingSocket
   * returns non-null, sslSocket is returned without a handshake.
   */
  Socket connect(Socket inSocket, String host, boolean server, boolean synchronous, boolean verifyClientCerts, boolean enableSni, boolean checkHostName) throws BufferException {
    socket = inSocket;
    initSocket(inSocket, host, enableSni, checkHostName);
    applyCipherSuites(server);

    if (findExistingSocket() != null)
      return sslSocket;
    if (!server) {
      sslSocket.setNeedClientAuth(verifyClientCerts);
    }
    doHandshake(synchronous);
    return sslSocket;
  }

  /**
   * The handshakeDone flag makes this run at most once per handshake. It logs, records any failure
   * on this socket and on the parent, calls onError (with null on success) and wakes waiters.
   * Callers hold lock, which notifyAll requires.
   */
  private void onHandshakeDone(String cipherSuite, BufferException failure, boolean[] handshakeDone) {
    if (handshakeDone[0])
      return;
    handshakeDone[0] = true;
    if (failure == null) {
      log("Ending handshake sequence. Negotiated SSL parameters: " + cipherSuite);
    } else {
      log("Handshake failed. " + failure.getMessage());
      recordError(failure);
      if (parentSocket != null) parentSocket.recordError(failure);
    }

    onError(failure, socket, sslSocket);
    lock.notifyAll();
  }

  /**
   * The one-element array lets the anonymous thread set a flag the caller can see. With a parent
   * socket the handshake runs on that thread and may still be going when this method reaches the
   * wait loop; without one it finishes inline first.
   */
  void doHandshake(boolean waitUntilDone) throws BufferException {
    final boolean[] handshakeDone = new boolean[1];

    handshakeDone[0] = false;
    log("Starting handshake sequence.");
    if (parentSocket != null)
      new Thread() {
        @Override
        public void run() {
          try {
            sslSocket.startHandshake();
            synchronized (lock) {
              String cipherSuite = sslSocket.getSession() == null ? null : sslSocket.getSession().getCipherSuite();
              onHandshakeDone(cipherSuite, null, handshakeDone);
            }
          }
          catch (IOException e) {
            synchronized (lock) {
              String msg = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
              BufferException ex = new BufferException(13003, msg);

              onHandshakeDone(null, ex, handshakeDone);
            }
          }
        }
      }
      .start();
    else
      try {
        sslSocket.startHandshake();
        synchronized (lock) {
          String cipherSuite = sslSocket.getSession() == null ? null : sslSocket.getSession().getCipherSuite();
          onHandshakeDone(cipherSuite, null, handshakeDone);
        }
      }
      catch (IOException e) {
        synchronized (lock) {
          String msg = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
          BufferException ex = new BufferException(13003, msg);

          onHandshakeDone(null, ex, handshakeDone);
        }
      }
    // Raises an error that is already pending, such as one from an inline handshake, even when the
    // caller does not wait.
    rethrowPending();
    if (!waitUntilDone) return;
    // Polls until the flag is set or a pending error is thrown, pumping parent events and waiting
    // up to 100 ms per pass on the lock, which lets the handshake thread take it. Interrupts are
    // ignored.
    synchronized (lock) {
      while (true) {
        rethrowPending();
        if (handshakeDone[0]) break;
        if (parentSocket != null)
          parentSocket.pumpEvents();
        if (!handshakeDone[0])
          try {
            lock.wait(100L);
          }
          catch (InterruptedException ie) {}
      }
    }
    log("Finishing handshake sequence.");
  }

  /**
   * Hex-encodes a digest of the certificate's DER encoding; any exception yields an empty string.
   */
  protected String fingerprint(X509Certificate x509) {
    try {
      return ByteUtils.hexEncode(ByteUtils.digest(x509.getEncoded()));
    }
    catch (Exception e) {
    }
    return "";
  }

  boolean isSslSocket(Socket s) {
    return s instanceof SSLSocket;
  }
  void onDataReceived(byte[] data, String host, String port, String error, boolean[] enable) {
  }
  void onDataSent(byte[] data, String host, String port, String error, boolean[] enable) {
  }
  void log(String message) {
  }
  void onError(BufferException failure, Object socket, Object sslSocket) {
  }
}
