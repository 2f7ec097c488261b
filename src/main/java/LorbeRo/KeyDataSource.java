package LorbeRo;

/**
 * Gives the blocks of a key blob one after another.
 */
public interface KeyDataSource {
  byte[] readBlock() throws Exception;
}
