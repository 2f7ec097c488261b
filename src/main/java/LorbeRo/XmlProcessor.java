package LorbeRo;

/**
 * One processor of a ProcessorPipe; holds the input written to its port.
 */
public class XmlProcessor {
  private String input = "";

  public String getInput() {
    return input;
  }

  public void setInput(String input) {
    this.input = input;
  }
}
