package LorbeRo;

/**
 * Where the XML transforms write their log lines; level 0 is silent, 3 logs everything.
 */
public interface XmlLogger {
  int getLevel();

  void write(String line);
}
