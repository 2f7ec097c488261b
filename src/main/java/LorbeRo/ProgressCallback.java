package LorbeRo;

/**
  *  Object which will be fired as soon as new progress information is
  *  available.
  */
public interface ProgressCallback {
  /**
   * Called with the progress so far as a percentage.
   */
  public void reportProgress (int percentage);
}
