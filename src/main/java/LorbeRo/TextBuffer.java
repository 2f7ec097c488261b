package LorbeRo;

/**
 * A mutable piece of text.
 */
public class TextBuffer {
  private StringBuilder text = new StringBuilder();

  public void set(String s) {
    text.setLength(0);
    text.append(s);
  }

  public String get() {
    return text.toString();
  }

  public String getText() {
    return get();
  }

  public void append(String s) {
    text.append(s);
  }

  public void clear() {
    text.setLength(0);
  }

  // Equal to s, ignoring case.
  public boolean matches(String s) {
    return get().equalsIgnoreCase(s);
  }

  public void replace(String target, String replacement) {
    set(get().replace(target, replacement));
  }
}
