package LorbeRo;

/** Hears the calls a script session makes. */
public interface CallListener {
}
