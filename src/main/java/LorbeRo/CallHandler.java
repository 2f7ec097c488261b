package LorbeRo;

/**
 * The call an operation runs in: named inputs in, output values collected into records.
 */
public interface CallHandler {

    String getInput(String name);

    /**
     * All inputs of the call, lists included: "name#" values set by the caller are the list "name".
     */
    Item getInputItem();

    /**
     * A name ending in '#' adds one more value to a list of that name in the current record.
     */
    void setOutput(String name, String value);

    void setIndexedOutput(String name, String value, int index);

    /**
     * Ends the current output record; later outputs go to a new one.
     */
    void pushRecord();
}
