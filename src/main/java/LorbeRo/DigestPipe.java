/*
 * Hashes the Base64 text written to the pipe's last port and publishes the digest, Base64-encoded,
 * as the pipe's output when that port closes; every other port falls through to the base pipe.
 * setAlgorithm picks one of three hashes and rejects any other name, byteCount adds up the decoded
 * bytes, and at logger level 3 the raw input is kept in log until dumpLog prints and clears it.
 */
package LorbeRo;

class DigestPipe extends ProcessorPipe {
  private TextBuffer algorithmName = new TextBuffer();

  private TextBuffer log = new TextBuffer();

  private MessageHasher digest = new MessageHasher(null, new Object());

  private long byteCount;

  public DigestPipe() {
    digest.setHmac(false);
    byteCount = 0L;
  }

  /**
   * Maps the name to the hasher's numeric algorithm code; an unrecognised name raises error 602
   * with the name put in place of {0} in the message.
   */
  public void setAlgorithm(String algo) {
    algorithmName.set(algo);
    if (algorithmName.matches("SHA1")) {
      digest.setAlgorithm(0);
    } else if (algorithmName.matches("SHA256")) {
      digest.setAlgorithm(2);
    } else if (algorithmName.matches("SHA512")) {
      digest.setAlgorithm(4);
    } else {
      TextBuffer tb = new TextBuffer();
      tb.set("The hash algorithm '{0}' is not supported.");
      tb.replace("{0}", algo);
      throw new XmlSecurityException(602, tb.getText());
    }
  }

  public void setByteCount(long count) {
    byteCount = count;
  }

  public long getByteCount() {
    return byteCount;
  }

  @Override
  public void write(int port, String input) {
    // Only the highest-numbered port carries data to hash; lower ports keep the base pipe's
    // handling.
    if (port == getPortCount() - 1) {
      logInput(input);
      // The MIME decoder accepts line breaks inside the Base64 text, and the decoded length, not
      // the text length, is what byteCount counts.
      byte[] content = java.util.Base64.getMimeDecoder().decode(input);
      byteCount += content.length;
      // false marks this as an intermediate chunk, so the hash stays open for further writes.
      digest.update(content, false);
    } else {
      super.write(port, input);
    }
  }

  @Override
  public void close(int port) {
    if (port == getPortCount() - 1) {
      // An empty chunk flagged as final completes the hash before its bytes are read for the
      // output.
      digest.update(new byte[0], true);
      output.set(Base64Codec.toText(Base64Codec.encode(digest.getDigest())));
    } else {
      super.close(port);
    }
  }

  @Override
  protected void dumpLog() {
    if (getLogger() == null) {
      return;
    }
    logInfo(formatText("The digest method of the pipe is {0}.", algorithmName.getText()));
    logInfo(formatNumber("There are {0} XML processors.", processors.size()));
    for (int i = 0; i < processors.size(); i++) {
      XmlProcessor p = (XmlProcessor)processors.get(i);
      logInfo(formatNumber("Input for processor {0}:", i));
      // Each processor's input is printed and then emptied so a later dump does not print it
      // again.
      logInfo(p.getInput());
      p.setInput("");
    }
    logDebug("Output for the last processor:");
    logDebug(log.getText());
    logInfo("The digest value of the pipe:");
    logInfo(output.getText());
    // Clearing the retained last-port input keeps the next dump from repeating it.
    log.clear();
  }

  private void logInput(String input) {
    // Input is retained only at level 3; otherwise nothing is kept and dumpLog's debug section
    // prints an empty log.
    if (getLogger() == null || getLogger().getLevel() != 3) {
      return;
    } else {
      log.append(input);
    }
  }

}
