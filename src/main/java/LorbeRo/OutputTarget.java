package LorbeRo;

/**
 * Receives what an XML transform produces.
 */
public interface OutputTarget {
  XmlLogger getLogger();

  void sendData(int port, String data);
}
