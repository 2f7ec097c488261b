package LorbeRo;

import java.util.Arrays;

/**
 * Base of the XML transforms: logging through an XmlLogger (info from level 1, debug at level 3)
 * and small text helpers. Subclasses take text by overriding onText and onEnd.
 */
abstract class XmlTransformBase {
  private XmlLogger logger;

  /** Lines logged so far. */
  TextBuffer logText = new TextBuffer();

  XmlTransformBase() {
  }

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

  /** Puts args[n] in place of each {n}. */
  static String format(String pattern, Object... args) {
    for (int i = 0; i < args.length; i++)
      pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
    return pattern;
  }

  static String formatSingle(String pattern, String arg) {
    return format(pattern, arg);
  }

  static String formatInt(String pattern, int arg) {
    return format(pattern, arg);
  }

  /** Clears what was read; a subclass clears its own buffers. */
  void reset() {
  }

  void log(String message) {
    logText.append(message);
    logText.append("\n");
  }

  /** Each read sets target to "" when path is not in the document. */
  void readAttribute(XmlWriter xml, String path, String name, TextBuffer target) {
    target.set(xml.hasXPath(path) ? select(xml, path).getAttribute(name) : "");
  }

  void readText(XmlWriter xml, String path, TextBuffer target) {
    target.set(xml.hasXPath(path) ? select(xml, path).getText() : "");
  }

  void readInnerXml(XmlWriter xml, String path, TextBuffer target) {
    target.set(xml.hasXPath(path) ? select(xml, path).getInnerXml() : "");
  }

  private static XmlWriter select(XmlWriter xml, String path) {
    xml.setXPath(path);
    return xml;
  }

  /**
   * The short name of an algorithm URI: the text after its last '#' or '/', such as
   * "enveloped-signature" or "xml-exc-c14n".
   */
  void resolveAlgorithm(String uri, TextBuffer name) {
    String s = uri.endsWith("#") ? uri.substring(0, uri.length() - 1) : uri;
    name.set(s.substring(Math.max(s.lastIndexOf('#'), s.lastIndexOf('/')) + 1));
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
