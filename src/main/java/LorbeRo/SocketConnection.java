package LorbeRo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Event-driven TCP connection. Nothing happens on its own: doEvents accepts a waiting peer, fires
 * onTransfer once a connection is up, and hands received data to onData (in line mode one line at
 * a time, without its end-of-line). When the peer closes, the connection closes and onTransferEnd
 * fires.
 */
class SocketConnection {
	static final byte[] EMPTY_BYTES = new byte[0];
	static final byte[] CRLF_BYTES = { 13, 10 };

	protected Object logger;
	/** Connect mode 2 listens for the peer instead of connecting to it. */
	int connectMode;
	/** 0 until a listening transfer has been set up. */
	int acceptState;
	private String remoteHost = "";
	private int remotePort;
	private boolean lineMode;
	private byte[] eol = CRLF_BYTES;
	private int bufferSize;
	private int limit;
	private boolean acceptData = true;
	private boolean listenMode;
	private boolean connected;
	private boolean transferPending;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	ServerSocket server;
	private final ByteBuffer received = new ByteBuffer();

	SocketConnection(Object logger) {
		this.logger = logger;
	}

	void setLineMode(boolean lineMode) {
		this.lineMode = lineMode;
	}

	boolean isLineMode() {
		return lineMode;
	}

	void setEol(byte[] eol) {
		this.eol = eol;
	}

	byte[] getEol() {
		return eol;
	}

	void setBufferSize(int size) {
		bufferSize = size;
	}

	int getBufferSize() {
		return bufferSize;
	}

	/** Size of the chunks sent from a stream: the buffer size. */
	int getBlockSize() {
		return bufferSize;
	}

	void setLimit(int limit) {
		this.limit = limit;
	}

	void setRemoteHost(String host) {
		remoteHost = host;
	}

	void setRemotePort(int port) {
		remotePort = port;
	}

	void setAcceptData(boolean accept) {
		acceptData = accept;
	}

	void setListenMode(boolean listen) {
		listenMode = listen;
	}

	int getConnectMode() {
		return connectMode;
	}

	boolean isConnected() {
		return connected;
	}

	void setSocket(Socket s) {
		try {
			in = s.getInputStream();
			out = s.getOutputStream();
			s.setSoTimeout(20);
		} catch (IOException e) {
			throw new ServerException(301, ServerException.describe(e));
		}
		socket = s;
	}

	/**
	 * true connects to the remote host and port unless a socket is set or the connect mode is 2
	 * (the transfer then sets up a listener); the transfer starts at the next doEvents. false closes the connection and fires onTransferEnd if
	 * it was up. The second argument is not used here.
	 */
	void setConnected(boolean on, boolean unused) {
		if (on) {
			if (socket == null && connectMode != 2) {
				try {
					setSocket(new Socket(remoteHost, remotePort));
				} catch (IOException e) {
					throw new ServerException(301, "Cannot connect: " + ServerException.describe(e));
				}
			}
			connected = true;
			transferPending = true;
			return;
		}
		boolean was = connected;
		connected = false;
		transferPending = false;
		try {
			if (socket != null)
				socket.close();
			if (server != null)
				server.close();
		} catch (IOException e) {
		}
		socket = null;
		server = null;
		listenMode = false;
		if (was)
			onTransferEnd(0, "");
	}

	void configure(boolean asReceiver) throws ServerException {
		setConnected(true, false);
	}

	/**
	 * Listens on the port (0 picks a free one) and is not connected until doEvents takes the peer
	 * in through attach.
	 */
	void listen(int port) {
		try {
			server = new ServerSocket();
			server.bind(new InetSocketAddress(port));
			server.setSoTimeout(20);
		} catch (IOException e) {
			throw new ServerException(301, "Cannot listen: " + ServerException.describe(e));
		}
		listenMode = true;
		connected = false;
	}

	void send(byte[] b, int off, int len, int mode) {
		try {
			out.write(b, off, len);
			out.flush();
		} catch (IOException e) {
			throw new ServerException(302, "Cannot send: " + ServerException.describe(e));
		}
	}

	void doEvents() {
		if (listenMode && socket == null && shouldWait()) {
			try {
				attach(server.accept());
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
				onException(e);
			}
		}
		if (transferPending && connected) {
			transferPending = false;
			onTransfer(0, "");
		}
		if (!connected || !acceptData || in == null)
			return;
		// A held complete piece goes out before anything more is read; one piece per call while
		// the peer is open. When the peer closes, all that is held goes out, an unfinished line
		// flagged, and the connection closes.
		int n = 0;
		if (nextPiece() < 0) {
			byte[] b = new byte[bufferSize > 0 ? bufferSize : 65536];
			try {
				n = in.read(b);
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
				onException(e);
				n = -1;
			}
			if (n > 0)
				received.appendBytes(b, 0, n);
		}
		for (int at; (at = nextPiece()) >= 0;) {
			byte[] chunk = received.subBytes(0, at);
			received.deleteRange(0, Math.min(received.length(), at + (lineMode ? eol.length : 0)));
			onData(chunk, false);
			if (n >= 0)
				return;
		}
		if (n < 0) {
			if (received.length() > 0)
				onData(received.toByteArray(), true);
			received.reset();
			setConnected(false, false);
		}
	}

	/**
	 * End of the next piece to hand out: the next line's end in line mode, else all held data; -1
	 * when there is none.
	 */
	private int nextPiece() {
		if (lineMode && eol.length > 0)
			return received.indexOf(eol);
		return received.length() > 0 ? received.length() : -1;
	}

	protected boolean shouldWait() {
		return true;
	}

	protected boolean attach(Socket s) {
		setSocket(s);
		setConnected(true, false);
		return true;
	}

	void onException(Exception e) {
	}

	void onTransfer(int state, String message) {
	}

	void onTransferEnd(int state, String message) {
	}

	void onData(byte[] data, boolean unfinished) {
	}

	void onLog(int level, String message) {
	}

	void onTick(int interval) {
	}

	void logMessage(String message) {
	}
}
