package LorbeRo;

import java.util.Map;

/**
 * Reads a feed response, one JSON item a line, into records of the context. An item with an
 * error_code is the feed's error (getErrorCode, getErrorMessage) and no record.
 */
class FeedResponseReader {
	private final ExecutionContext context;
	private String errorCode;
	private String errorMessage;

	FeedResponseReader(ExecutionContext context) {
		this.context = context;
	}

	void addLine(String line) throws RsbException {
		if (line.trim().length() == 0) return;
		Record item = new Record();
		new JsonFeedParser().parseFeedItem(item, line);
		if (item.get("error_code") != null) {
			errorCode = item.get("error_code");
			errorMessage = item.get("error_message");
			return;
		}
		Item row = new Item();
		for (Map.Entry<String, String> e : item.entrySet()) row.setValue(e.getKey(), e.getValue());
		context.push(row.data);
	}

	String getErrorCode() {
		return errorCode;
	}

	String getErrorMessage() {
		return errorMessage;
	}
}
