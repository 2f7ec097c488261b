package LorbeRo;

/** Receives the rows an operation gives. */
public interface Callback {
}
