package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/**
 * A pipe with one port per XmlProcessor and a last port of its own: text written to a processor's
 * port is added to that processor's input. Subclasses handle the last port and fill output.
 */
abstract class ProcessorPipe extends XmlTransformBase {
  protected List processors = new ArrayList();
  protected TextBuffer output = new TextBuffer();

  ProcessorPipe() {
    super(null, new Object());
  }

  public int getPortCount() {
    return processors.size() + 1;
  }

  public void write(int port, String input) {
    XmlProcessor p = (XmlProcessor) processors.get(port);
    p.setInput(p.getInput() + input);
  }

  public void close(int port) {
  }

  protected abstract void dumpLog();

  protected String formatText(String pattern, String arg) {
    return format(pattern, arg);
  }

  protected String formatNumber(String pattern, int n) {
    return format(pattern, String.valueOf(n));
  }
}
