package LorbeRo;

/**
  Error with a numeric code for an index outside a list.
*/

class IndexException extends Exception {
  final int code;

  IndexException(int code, String message) {
    super(message);
    this.code = code;
  }
}
