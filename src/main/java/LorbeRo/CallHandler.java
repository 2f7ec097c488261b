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

    /**
     * A service of the session by name, such as "language.service" (a LanguageService).
     */
    Object getService(String name);

    /**
     * A property of the call, such as "logfile" or "verbosity".
     */
    String getProperty(String name);

    /**
     * The call's output, to which an operation adds whole items (GetTableColumns).
     */
    default CallHandler getOutput() {
        return this;
    }

    /**
     * Writes every value of the item to the current record, under the item's names.
     */
    default void addItem(Item item) {
        for (String name : item.getNames()) {
            for (int i = 0; i < item.c(name); i++) {
                setIndexedOutput(name, item.a(name, i), i);
            }
        }
    }

    /**
     * Ends the record addItem wrote.
     */
    default void flush() {
        pushRecord();
    }
}
