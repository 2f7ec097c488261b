package LorbeRo;

import java.net.Socket;

/**
 * Command/reply layer over a SocketConnection: lines come in as replies, text goes out through
 * codec, and the status follows each reply line's leading code.
 */
abstract class ConnectionBase extends SocketConnection {
	protected Object owner;
	protected Object context;
	protected Object lock = this;
	protected int status;
	protected int phase;
	/** Sent after each line of a file sent line by line. */
	protected byte[] lineEnd = CRLF_BYTES;
	protected BufferException lastError;
	protected TextEncoding codec = new TextEncoding();
	private boolean awaitingReply;
	private int timeout;
	private long deadline;
	private String lastLine = "";

	/**
	 * A given socket must be connected; the session then runs over it.
	 */
	ConnectionBase(Object owner, Socket socket, Object context) {
		super(owner);
		this.owner = owner;
		this.context = context;
		if (socket != null) {
			setSocket(socket);
			setConnected(true, false);
		}
	}

	/**
	 * Called after each reply line.
	 */
	void updateStatus() {
	}

	/**
	 * 3 once an error was recorded, else 0.
	 */
	int readStatus() {
		return lastError == null ? 0 : 3;
	}

	/**
	 * The number the last reply line starts with, 0 when it has none.
	 */
	int getReplyCode() {
		int i = 0;
		while (i < lastLine.length() && Character.isDigit(lastLine.charAt(i)))
			i++;
		return i == 0 ? 0 : Integer.parseInt(lastLine.substring(0, Math.min(i, 9)));
	}

	void resetState() {
		status = 0;
		phase = 0;
		awaitingReply = false;
	}

	/**
	 * Seconds; 0 waits without end.
	 */
	void setTimeout(int seconds) {
		timeout = seconds;
	}

	/**
	 * Starts the reply timer; 0 seconds means the session's timeout.
	 */
	void startTimer(int seconds) {
		int s = seconds == 0 ? timeout : seconds;
		deadline = s > 0 ? System.currentTimeMillis() + s * 1000L : 0;
	}

	void setAwaitingReply(boolean awaiting) {
		awaitingReply = awaiting;
	}

	void checkReady() throws BufferException {
		if (!isConnected())
			throw new BufferException(32000, "Not connected.");
	}

	void reportError(BufferException e) {
		lastError = e;
	}

	boolean shouldCloseStreams() {
		return true;
	}

	void send(byte[] data, int mode) throws BufferException {
		transmit(data, 0, data.length, mode);
	}

	/**
	 * Mode 1 sends without reporting progress.
	 */
	void transmit(byte[] b, int off, int len, int mode) throws BufferException {
		try {
			send(b, off, len, mode);
		} catch (ServerException e) {
			throw new BufferException(e.code, e.getMessage());
		}
		if (mode != 1)
			onBytesSent(len, b);
	}

	/**
	 * Closes the connection; the flags say whether fireDisconnected runs and whether the state is
	 * reset.
	 */
	void closeConnection(boolean fire, boolean reset) {
		setConnected(false, false);
		if (fire)
			fireDisconnected(0, "Connection closed.");
		if (reset)
			resetState();
	}

	@Override
	void doEvents() {
		super.doEvents();
		if (awaitingReply && deadline > 0 && System.currentTimeMillis() > deadline) {
			awaitingReply = false;
			throw new BufferException(301, "Timeout.");
		}
	}

	@Override
	void onData(byte[] data, boolean isTimeout) {
		boolean line = isLineMode() && !isTimeout;
		if (line) {
			lastLine = codec.decode(data);
		}
		onDataReceived(data, line);
		if (line)
			updateStatus();
	}

	void onDataReceived(byte[] data, boolean lineComplete) {
	}

	void onBytesSent(int count, byte[] data) {
	}

	void fireDisconnected(int code, String description) {
	}
}
