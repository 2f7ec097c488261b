/*
 * Carries out a digest challenge–response exchange. handleChallenge reads the server's challenge
 * on its first non-empty call (charset, qop, algorithm, realm, nonce, opaque) and usually derives
 * a client nonce. On its second non-empty call it keeps rspauth. buildResponse then hashes the
 * user name, password and challenge values into a response value and formats the reply attributes.
 * Every digest and format conversion runs through one static CodecEngine shared by all instances.
 * When index is not -1, the challenge is decoded and the reply encoded with that format.
 */
package LorbeRo;

import java.util.Vector;

class DigestAuthenticator extends IndexHolder {
  private static final byte[] COLON = { 58 };

  /**
   * Shared by every instance. Each use locks on it because its format and input are set and its
   * result read in separate calls.
   */
  private static CodecEngine digestEngine = null;

  private int stage = 1;

  private String command = "AUTHENTICATE";
  private String digestUri = "";
  private String realm = "";
  private String nonce = "";
  private String opaque = "";
  private String algorithm = "MD5";
  private String qop = "";

  private String clientNonce = "";
  private String charset = "utf-8";

  private int nonceCount = 1;
  private String bodyHash = "00000000000000000000000000000000";

  private String rspAuth = "";

  private static String decodeText(int format, String text, String charset)
  {
    return decodeToString(format, Base64Codec.getBytes(text, charset), charset);
  }
  private static String decodeToString(int format, byte[] data, String charset) {
    return Base64Codec.getString(decode(format, data), charset);
  }

  private static byte[] decode(int format, byte[] data) {
    // Format, input, decode and result must happen as one step, or another thread could change the
    // format or input in between.
    synchronized (digestEngine) {
      digestEngine.setFormat(format);
      digestEngine.setDecodeInput(data);
      digestEngine.decode();
      return digestEngine.getDecoded();
    }
  }

  private static String encodeToString(int format, byte[] data, String charset)
  {
    return Base64Codec.getString(encode(format, data), charset);
  }

  private static byte[] encode(int format, byte[] data)
  {
    synchronized (digestEngine) {
      digestEngine.setFormat(format);
      digestEngine.setEncodeInput(data);
      digestEngine.encode();
      return digestEngine.getEncoded();
    }
  }

  private static byte[] toHex(byte[] data) {

    return encode(8, data);
  }

  private static byte[] digestWith(int format, byte[] data) {

    return encode(format, data);
  }

  public String getRspAuth()
  {
    return rspAuth;
  }

  /**
   * The nonce count starts again at 1 for every new client nonce.
   */
  public void setClientNonce(String cnonce) {
    clientNonce = cnonce;
    nonceCount = 1;
  }

  public void handleChallenge(String text) {
    // An empty challenge does not advance stage, so the next non-empty one is still read as the
    // first.
    if (text.length() == 0) {
      return;
    }
    // When index is not -1, the challenge text is first passed through decodeText with that index.
    if (index != -1) {
      text = decodeText(index, text, charset);
    }
    Vector attrs = HeaderParser.parseList(text, ',');
    // stage counts the non-empty calls. Call 1 reads the challenge, call 2 reads rspauth, and
    // later calls only increase the count.
    if (stage == 1) {
      charset = HeaderParser.getValue(attrs, "charset");
      qop = HeaderParser.getValue(attrs, "qop");
      algorithm = HeaderParser.getValue(attrs, "algorithm");
      if (algorithm.length() == 0) {
        algorithm = "MD5";
      }
      realm = HeaderParser.getValue(attrs, "realm");
      nonce = HeaderParser.getValue(attrs, "nonce");
      opaque = HeaderParser.getValue(attrs, "opaque");

      // Keeps the first offered "auth" or "auth-int". For example, "auth-conf,auth-int,auth"
      // yields "auth-int". If neither is offered, qop becomes empty and no client nonce is derived
      // below.
      if (qop.length() > 0) {
        String[] opts = Base64Codec.split(qop, ",", true);
        qop = "";
        for (int i = 0; i < opts.length; i++) {
          if ((opts[i].equals("auth")) || (opts[i].equals("auth-int"))) {
            qop = opts[i];
            break;
          }
        }
      }
      // A client nonce starting with "*" is kept as set; buildResponse strips the star. Otherwise
      // a new nonce is derived from the challenge values and the current time, digested with
      // format 6 and encoded with format 1.
      if ((qop.length() > 0) && (!clientNonce.startsWith("*"))) {
        ByteBuffer buf = new ByteBuffer();

        buf.setCharset(charset);
        buf.append(qop);
        buf.append(algorithm);
        buf.append(realm);
        buf.append(nonce);
        buf.append(opaque);
        buf.appendNumber(System.currentTimeMillis());

        setClientNonce(encodeToString(1, digestWith(6, buf.toBytes()), charset));
      }
    }
    else if (stage == 2) {
      rspAuth = HeaderParser.getValue(attrs, "rspauth");
    }
    stage += 1;
  }

  public String buildResponse(String userName, String password, String queryString)
  {
    String cn = clientNonce;
    if (cn.startsWith("*")) {
      cn = cn.substring(1);
    }
    // Post-increment, so each call uses the next count. The count is turned into 4 bytes and
    // encoded with format 8.
    byte[] nonceCountBytes = encode(8, Base64Codec.toBytes(nonceCount++, 4));

    // hashType stays -1 unless the algorithm begins with MD5, compared without case.
    int hashType = -1;
    if (algorithm.toUpperCase().startsWith("MD5")) {
      hashType = 6;
    }

    ByteBuffer buf = new ByteBuffer();
    buf.setCharset(charset);
    buf.append(userName);
    buf.append(COLON);
    buf.append(realm);
    buf.append(COLON);
    buf.append(password);

    // For md5-sess, HA1 becomes digest(user:realm:password):nonce:cnonce, plus :queryString when
    // one is given. Otherwise ha1 is the plain user:realm:password text, hashed later.
    if (algorithm.equalsIgnoreCase("md5-sess")) {
      buf.setBytes(digestWith(hashType, buf.toBytes()));
      buf.append(COLON);
      buf.append(nonce);
      buf.append(COLON);
      buf.append(cn);

      if ((queryString != null) && (queryString.length() > 0)) {
        buf.append(COLON);
        buf.append(queryString);
      }
    }
    byte[] ha1 = buf.toBytes();
    buf.setText(command);
    buf.append(COLON);
    buf.append(digestUri);
    // The body hash joins HA2 only for these two qop values. Here it is always the 32-character
    // constant.
    if ((qop.equalsIgnoreCase("auth-int")) || (qop.equalsIgnoreCase("auth-conf")))
    {
      buf.append(COLON);
      buf.append(bodyHash);
    }
    byte[] ha2 = buf.toBytes();
    // The buffer is reused to build H(HA1):nonce:nc:cnonce:qop:H(HA2). Each H is digestWith
    // followed by toHex.
    buf.setBytes(toHex(digestWith(hashType, ha1)));

    buf.append(COLON);
    buf.append(nonce);
    buf.append(COLON);
    buf.append(nonceCountBytes);
    buf.append(COLON);
    buf.append(cn);
    buf.append(COLON);
    buf.append(qop);
    buf.append(COLON);
    buf.append(toHex(digestWith(hashType, ha2)));
    byte[] response = toHex(digestWith(hashType, buf.toBytes()));

    // Reply attributes. qop and digest-uri appear only when they are non-empty; charset is always
    // added.
    buf.setText("username=\"" + userName + "\"");
    buf.append(",realm=\"" + realm + "\"");
    buf.append(",nonce=\"" + nonce + "\"");
    buf.append(",cnonce=\"" + cn + "\"");

    buf.append(",nc=").append(nonceCountBytes);

    if (qop.length() > 0) {
      buf.append(",qop=" + qop);
    }
    if (digestUri.length() > 0) {
      buf.append(",digest-uri=\"" + digestUri + "\"");
    }
    buf.append(",response=").append(response);

    buf.append(",charset=" + charset);

    // The whole reply is encoded with the same format that decodeText used on the challenge.
    if (index != -1) {
      buf.setBytes(encode(index, buf.toBytes()));
    }
    return buf.toString();
  }

  /**
   * Built when the class loads, so the synchronized blocks always have an object to lock on.
   */
  static
  {
    digestEngine = new CodecEngine(null, new Object());
  }
}
