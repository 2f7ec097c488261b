package LorbeRo;

class CodecException extends Exception {
}
