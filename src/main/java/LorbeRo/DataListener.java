/*
 * Declares the callbacks for a data source's notifications: events, state changes, records with
 * counts, totals and labels, payloads with MIME type and content, and warning, detail, info, debug
 * and trace messages keyed by an event or error code.
 */
package LorbeRo;

public interface DataListener {
	void notifyEvent(String message, int setId, String flags);
	
	void notifyState(int state, String name);
	
	void notifyRecord(int count, String value, int total, String label);
	
	void notifyPayload(int n, String caption, int size, String src, String mime, byte[] content);
	
	void notifyRecordFlags(int count, String value, int total, String label, boolean[] flags);
	
	void notifyWarning(int event, String context);

	void notifyDetail(int event, String context, int last, String uri);
	
	void notifyInfo(int event, String context);

	void notifyDebug(int errorCode, String context);
	
	void notifyTrace(int wait, String cols);
}
