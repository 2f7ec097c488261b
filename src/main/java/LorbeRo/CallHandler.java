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
            for (int i = 0; i < item.valueCount(name); i++) {
                setIndexedOutput(name, item.valueAt(name, i), i);
            }
        }
    }

    /**
     * Ends the record addItem wrote.
     */
    default void flush() {
        pushRecord();
    }

    /** A new item for the settings of an operation this one runs. */
    default Item getSettings() {
        return newItem();
    }

    default Item createItem() {
        return newItem();
    }

    /** A file path as the call resolves it (CallHandlerImpl: against the running script's folder). */
    default String resolveFilePath(String path) {
        return path;
    }

    default Item newItem() {
        RowWrapper item = new RowWrapper(new ItemData());
        item.setWritable(true);
        return item;
    }

    default Item newEmptyItem() {
        return newItem();
    }

    /** The output item, whose properties are the call's headers. */
    default Item getOutputItem() {
        return getResult();
    }

    default String getHeader(String name) {
        return getOutputItem().getProperty(name);
    }

    /** Hands the input item on as the call's result. */
    default void commit() {
        addItem(getInputItem());
        flush();
    }

    default Item getInput() {
        return getInputItem();
    }

    /** The input value of name (also called a parameter, or the value mapped to a column). */
    default String getValue(String name) {
        return getInput(name);
    }

    default String getParam(String name) {
        return getInput(name);
    }

    default String getParameter(String name) {
        return getInput(name);
    }

    default String getMapping(String name) {
        return getInput(name);
    }

    default String lookup(String name) {
        return getInput(name);
    }

    default void setMapping(String name, String value) {
        getInputItem().setValue(name, value);
    }

    default void addOutput(String name, String value) {
        setOutput(name, value);
    }

    default void setResult(String name, String value) {
        setOutput(name, value);
    }

    default void pushOutput() {
        pushRecord();
    }

    default void pushRow() {
        pushRecord();
    }

    default void pushItem() {
        pushRecord();
    }

    default void commitRow() {
        pushRecord();
    }

    default void complete() {
        pushRecord();
    }

    /** The current output record. */
    default Item getResult() {
        throw new RsbException("rsb:call", "The call has no output record.");
    }

    /** Runs an operation on input; each of its output records goes to callback. */
    default void call(ItemReference operation, Item input, Callback callback) throws RsbException {
        throw new RsbException("rsb:call", "The call cannot run operations.");
    }

    /** Runs the operation or script of that name on input; each of its output records goes to callback. */
    default void call(String operation, Item input, Callback callback) throws RsbException {
        throw new RsbException("rsb:call", "The call cannot run operations.");
    }

    /** The running operation's info item: what it says of itself and of its output columns. */
    default Item getInfo() {
        throw new RsbException("rsb:call", "The call has no info item.");
    }

    default void execute(ItemReference operation, Item input, Callback callback) throws RsbException {
        call(operation, input, callback);
    }

    default void invoke(ItemReference operation, Item input, Callback callback) throws RsbException {
        call(operation, input, callback);
    }

    /** Runs an operation on input and gives its output records. */
    default Item[] execute(ItemReference operation, Item input) throws RsbException {
        throw new RsbException("rsb:call", "The call cannot run operations.");
    }
}
