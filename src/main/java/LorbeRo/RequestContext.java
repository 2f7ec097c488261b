package LorbeRo;

/**
 * The call as a response parser sees it: the call's inputs as attributes, and output rows built
 * as items, each written to the call as one output record when pushed.
 */
public class RequestContext {
    private final CallHandler handler;
    private Item outputRow = new Item();

    public RequestContext(CallHandler handler) {
        this.handler = handler;
    }

    /** The method a SOAP request calls; this program serves none, so the generic "Method". */
    public static String getMethodName() {
        return "Method";
    }

    public Item getSettings() {
        return handler.getInputItem();
    }

    public String getAttribute(String name) {
        return handler.getInput(name);
    }

    public Item createRow() {
        return new Item();
    }

    public Item getOutputRow() {
        return outputRow;
    }

    public void pushOutputRow() throws RsbException {
        for (String name : outputRow.namesMatching("*")) {
            for (int i = 0; i < outputRow.valueCount(name); i++) {
                handler.setOutput(name + "#", outputRow.valueAt(name, i));
            }
        }
        handler.pushRecord();
        outputRow = new Item();
    }
}
