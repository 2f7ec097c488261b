package LorbeRo;

/**
 * A statement's response: status, the content and the settings it came with (ContentType, Charset,
 * AttachedFile and the parser options, by name without regard to case).
 */
public abstract class StatementBase {
	final Object owner;
	final Object connection;
	protected Item settings = new Item();
	/** The statement handling events instead of this one; null for none. */
	protected Object delegate;
	protected int defaultMode = 0;
	int mode;
	int status;
	long maxLength;
	boolean finished;
	private String responseContent = "";

	protected StatementBase(Object owner, Object connection) {
		this.owner = owner;
		this.connection = connection;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/** Gives a setting's value for a get; a set stores the value and gives "". */
	protected String handleProperty(PropertyRequest request) throws ServerException {
		if (request.isGet()) return settings.getValue(request.name);
		settings.setValue(request.name, request.stringValue());
		return "";
	}

	/** The most content to take; -1 for no limit. */
	public void setMaxLength(long maxLength) {
		this.maxLength = maxLength;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setContentType(String contentType) {
		settings.setValue("ContentType", contentType);
	}

	public String getContentType() {
		return StringUtils.orDefault(settings.getValue("ContentType"), "");
	}

	public String getAttachedFile() {
		return settings.getValue("AttachedFile");
	}

	public void setAttachedFile(String file) {
		settings.setValue("AttachedFile", file);
	}

	/** The charset of files read; UTF-8 unless set. */
	public String getCharset() {
		return StringUtils.orDefault(settings.getValue("Charset"), "UTF-8");
	}

	public void setResponseContent(String content) {
		responseContent = content;
	}

	/** The response content as UTF-8 bytes. */
	public byte[] getBody() {
		return CodecBase.toBytes(responseContent);
	}
}
