package LorbeRo;

/**
 * Base of the socket components: the shared lock, the pending error and the event pump.
 */
class SocketBase {
  protected Object lock;
  protected BufferException pendingError;
  protected double jvmVersion = Runtime.version().feature();

  /**
   * A null lock makes the component its own lock.
   */
  SocketBase(Object lock) {
    this.lock = lock == null ? this : lock;
  }

  /**
   * A socket already set up for this connection, or null; none is kept here.
   */
  Object findExistingSocket() {
    return null;
  }

  void recordError(BufferException e) {
    pendingError = e;
  }

  /**
   * Lets other threads holding the lock run for up to 100 ms.
   */
  void pumpEvents() {
    synchronized (lock) {
      try {
        lock.wait(100L);
      }
      catch (InterruptedException e) {}
    }
  }
}
