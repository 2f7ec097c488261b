package LorbeRo;

/**
 * The call an operation runs in: its settings as attributes, and the output rows, each handed to
 * the callback when pushed.
 */
public class RequestContext {
    private final Item settings;
    private final Callback callback;
    private Item outputRow = new Item();

    public RequestContext(Item settings, Callback callback) {
        this.settings = settings;
        this.callback = callback;
    }

    public Item getSettings() {
        return settings;
    }

    public String getAttribute(String name) {
        return settings.b(name);
    }

    public Item createRow() {
        return new Item();
    }

    public Item getOutputRow() {
        return outputRow;
    }

    public void pushOutputRow() throws RsbException {
        callback.collectRow(outputRow);
        outputRow = new Item();
    }
}
