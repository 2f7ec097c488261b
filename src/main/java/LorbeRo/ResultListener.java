/*
 * Declares the callback that receives result rows and messages, both of which must be implemented.
 * It also defines event hooks with empty default bodies, so implementers override only the events
 * they need.
 */
package LorbeRo;

public interface ResultListener {
	/**
	 * CallbackAdapter2 calls this method and onMessage with an empty prefix.
	 */
	void onResult(String prefix, byte[] data, String column, String constraint, String methodId, boolean[] step);

	void onMessage(String prefix, String text);

	// The events of an ODataQueryStatement's content, for a listener that owns one; each is ignored unless implemented.
	default void onError(int code, String text) {}

	default void onElement(String path, int type, String name) {}

	default void onWarning(int code, String text) {}

	default void onNotice(int code, String text) {}

	default void onAttribute(String name, String value) {}

	default void onFlag(String name, boolean[] value) {}

	default void onRecord(String nodePath, String recordPath, String id, String friendlyName, String displayName, boolean extended) {}

	default void onFieldValue(String name, int type, String value) {}

	default void onBytes(byte[] data) {}

	default void onText(String text) {}

	default void onCdata(String cdata) {}

	default void onComment(String comment) {}
}
