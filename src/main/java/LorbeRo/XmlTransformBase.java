package LorbeRo;

import java.util.Arrays;

/**
 * Base of the XML transforms: logging through an XmlLogger (info from level 1, debug at level 3)
 * and small text helpers. Subclasses take text by overriding onText and onEnd.
 */
abstract class XmlTransformBase {
  private XmlLogger logger;

  XmlTransformBase(Object owner, Object lock) {
  }

  public void setLogger(XmlLogger logger) {
    this.logger = logger;
  }

  public XmlLogger getLogger() {
    return logger;
  }

  protected void logInfo(String line) {
    if (logger != null && logger.getLevel() >= 1) logger.write(line);
  }

  protected void logDebug(String line) {
    if (logger != null && logger.getLevel() >= 3) logger.write(line);
  }

  // pattern with {0} replaced by arg.
  protected String format(String pattern, String arg) {
    return pattern.replace("{0}", arg);
  }

  // Equal ignoring case.
  protected boolean matches(String a, String b) {
    return a.equalsIgnoreCase(b);
  }

  protected void removeLeading(DataBuffer buffer, int count) {
    byte[] rest = Arrays.copyOfRange(buffer.getBytes(), count, buffer.length());
    buffer.clear();
    buffer.append(rest, rest.length);
  }

  public void onText(String data) {
  }

  public void onEnd() {
  }
}
