package LorbeRo;

/**
 * Receives the parts of a response (body, header, footer) and the events of its parsed content.
 */
public interface ContentHandler {
	void onBody(String content) throws ServerException;

	void onHeader(String content) throws ServerException;

	void onFooter(String content) throws ServerException;

	void onError(int code, String text);

	/** path is the element's qualified names from the document element down, each after a '/'. */
	void onElement(String path, int type, String name, String prefix);

	void onWarning(int code, String text);

	void onNotice(int code, String text);

	void onAttribute(String name, String value);

	void onFlag(String name, boolean[] value);

	void onRecord(String nodePath, String recordPath, String id, String friendlyName, String displayName, boolean extended);

	void onFieldValue(String name, int type, String value);
}
