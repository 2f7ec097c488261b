package LorbeRo;

import javax.crypto.Mac;

/**
 * A keyed pseudo-random function (a JDK Mac); PrfUtils creates, keys and finishes it.
 */
class Prf {
  Mac mac;

  Prf(Mac mac) {
    this.mac = mac;
  }

  void reset() {
    mac.reset();
  }

  void update(byte[] data, int offset, int len) {
    mac.update(data, offset, len);
  }
}
