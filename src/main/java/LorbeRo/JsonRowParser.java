package LorbeRo;

/**
 * Reads the rows of a JSON table value: the element the path selects holds the rows, an array of
 * objects under each member (or one object); an object's scalar members (strings decoded) are the
 * row's values. Each row becomes the call's current result, then the listener is told.
 */
public class JsonRowParser {
	private final CallHandler handler;
	private RowListener listener;

	public JsonRowParser(CallHandler handler) {
		this.handler = handler;
	}

	public void setListener(RowListener listener) {
		this.listener = listener;
	}

	public void parse(String data, String path) throws RsbException {
		JsonParser parser = new JsonParser(null, null);
		parser.load(data);
		// the path names the document's root: /json
		readRows(parser.select(path.equals("/json") ? "/" : path));
	}

	// an element all of whose children are scalars is a row; others hold rows
	private void readRows(JsonElement element) throws RsbException {
		boolean row = element.getChildren().size() > 0;
		for (Object c : element.getChildren()) {
			row &= ((JsonElement) c).getLevel() == 0;
		}
		if (!row) {
			for (Object c : element.getChildren()) {
				readRows((JsonElement) c);
			}
			return;
		}
		for (Object c : element.getChildren()) {
			handler.setOutput(((JsonElement) c).getName(), StringUtil.decodeJson(((JsonElement) c).getValue()));
		}
		listener.addRow(handler);
		handler.pushRecord();
	}
}
