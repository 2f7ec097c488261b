package LorbeRo;

/**
 * An operation a script calls.
 */
public interface ScriptFile {

    String getName();

    void execute(RequestContext context) throws RsbException;
}
