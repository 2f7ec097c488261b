package LorbeRo;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens on a port and serves each client that connects as a MetaDataConnection on its own
 * thread. The one database it serves reads from the OData connection string.
 */
class ConnectionServer {
	static final String DATABASE = "OData";

	final ErrorEvents events = new ErrorEvents();
	private final String connectionString;
	private final VariableScope globals = new VariableScope(null);
	private final AtomicInteger connections = new AtomicInteger();
	private ServerSocket listener;

	ConnectionServer(String connectionString) {
		this.connectionString = connectionString;
		globals.set("autocommit", "1");
		globals.set(VariableScope.CHARSET_CLIENT, "utf8");
		globals.set(VariableScope.CHARSET_RESULTS, "utf8");
		globals.set(VariableScope.CHARSET_CONNECTION, "utf8");
		globals.set("max_allowed_packet", "16777216");
		globals.set("sql_mode", "");
		globals.set("version", ProductInfo.SERVER_VERSION);
	}

	/** Binds the port (0 takes a free one) and accepts clients on a new thread. */
	public void start(int port) throws IOException {
		listener = new ServerSocket(port);
		Thread accepter = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "ConnectionServer:" + listener.getLocalPort());
		accepter.start();
	}

	private void accept() {
		while (!listener.isClosed()) {
			try {
				Socket socket = listener.accept();
				new Thread(new MetaDataConnection(this, socket, DATABASE)).start();
			} catch (IOException e) {
				if (!listener.isClosed())
					events.fire("server", 2, ErrorText.of(e));
			}
		}
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public void stop() throws IOException {
		listener.close();
	}

	int nextConnectionId() {
		return connections.incrementAndGet();
	}

	PropertyBag newSession() {
		return new PropertyBag(new String[] { DATABASE }, connectionString, globals);
	}
}
