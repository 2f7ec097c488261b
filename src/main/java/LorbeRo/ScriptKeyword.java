package LorbeRo;

/** A script keyword that is checked rather than run as a statement (rsb:validate). */
public interface ScriptKeyword {
}
