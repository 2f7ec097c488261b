/*
 * Listener contract extending BaseListener with callbacks for events, text and records.
 */
package LorbeRo;

public interface ParserListener extends BaseListener {
    void reportEvent(int event, String location);
    void writeText(String output);
    void writeRecord(long recordNo, int start, int endTagID, boolean[] events);
}
