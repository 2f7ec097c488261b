/*
 * Speaks the MySQL client/server wire protocol over one socket. run opens the streams, gets a
 * session from the server, binds a processor to it, performs the handshake and then serves
 * commands until the client quits or the stream ends. Every packet passes through send and
 * receive, which share the sequence counter; it is reset to 0 before the greeting and before each
 * command. Query results, field lists and errors become result-set, OK, EOF or error packets, and
 * subclasses supply the processor.
 */
package LorbeRo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * One MySQL client session: the handshake, then one command packet at a time. Any user and
 * password are accepted; the server keeps no users. Statement failures are answered with an
 * error packet and the session goes on.
 */
abstract class ClientConnection implements ConnectionContext, Runnable {
	static final int CLIENT_CONNECT_WITH_DB = 0x8;
	static final int CLIENT_PROTOCOL_41 = 0x200;
	static final int CLIENT_SECURE_CONNECTION = 0x8000;
	static final int CLIENT_PLUGIN_AUTH = 0x80000;
	static final int CLIENT_PLUGIN_AUTH_LENENC_DATA = 0x200000;
	/**
	 * Capability bits offered in the greeting: the low 16 bits go in one field and the high 16
	 * bits in a later one.
	 */
	static final int CAPABILITIES = 0x1 | 0x4 | CLIENT_CONNECT_WITH_DB | CLIENT_PROTOCOL_41 | 0x2000
			| CLIENT_SECURE_CONNECTION | CLIENT_PLUGIN_AUTH | CLIENT_PLUGIN_AUTH_LENENC_DATA;
	/** Autocommit, and no backslash escapes: the driver's SQL doubles a quote in a literal, so clients must too. */
	static final int STATUS = 0x2 | 0x200;
	/**
	 * Collation id 33, the utf8 entry in CharsetInfo, sent in the greeting and in every column
	 * definition.
	 */
	static final int CHARSET_UTF8 = 33;

	protected ErrorEvents events;
	private final ConnectionServer server;
	private final Socket socket;
	private final int connectionId;
	private DataInputStream in;
	private OutputStream out;
	/**
	 * Packet sequence number: receive sets it to one more than the client's number, and each send
	 * uses it and then increments it.
	 */
	private int sequence;
	private PropertyBag properties;

	public ClientConnection(ConnectionServer server, Socket socket, String serverID) {
		this.server = server;
		this.socket = socket;
		this.events = server.events;
		this.connectionId = server.nextConnectionId();
	}

	public int getConnectionId() {
		return connectionId;
	}

	public void onError(int code, String message) {
	}

	public void onFatal(int code, String message) {
	}

	abstract MysqlStatementExecutor createExecutor();

	abstract CommandProcessor createProcessor() throws ClientException;

	public void run() {
		try {
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
			properties = server.newSession();
			CommandProcessor processor = createProcessor();
			processor.bind(this, properties);
			if (handshake()) {
				while (serve(processor)) {
				}
			}
		} catch (Exception e) {
			// Any failure, including I/O during the handshake, ends the session through onFatal
			// with code 2. The finally block closes the socket in every case.
			onFatal(2, ErrorText.of(e));
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private boolean handshake() throws IOException {
		// The loop after this maps every byte to an odd value from 1 to 127, so no scramble byte
		// is zero and the NUL-terminated parts of the greeting stay intact.
		byte[] scramble = new byte[20];
		new SecureRandom().nextBytes(scramble);
		for (int i = 0; i < scramble.length; i++)
			scramble[i] = (byte) (scramble[i] & 0x7f | 1);
		// Protocol 10 greeting: version, connection id, first 8 scramble bytes and a 0 filler, low
		// capabilities, charset, status, high capabilities, auth data length 21, 10 reserved
		// zeros, the other 12 scramble bytes with a NUL, then the plugin name.
		PacketBuilder p = new PacketBuilder().int1(10).nulString(ProductInfo.SERVER_VERSION)
				.int4(connectionId);
		p.bytes(java.util.Arrays.copyOf(scramble, 8)).int1(0).int2(CAPABILITIES).int1(CHARSET_UTF8)
				.int2(STATUS).int2(CAPABILITIES >>> 16).int1(21).bytes(new byte[10]);
		p.bytes(java.util.Arrays.copyOfRange(scramble, 8, 20)).int1(0).nulString("mysql_native_password");
		sequence = 0;
		send(p.toBytes());

		byte[] response = receive();
		if (response == null)
			return false;
		Reader r = new Reader(response);
		int caps = (int) r.int4();
		// After the 4 capability bytes, this steps over max packet size (4), charset (1) and 23
		// reserved bytes to reach the user name.
		r.skip(4 + 1 + 23);
		properties.setUser(r.nulString());
		// The auth response is skipped unread. Its length form depends on which capabilities the
		// client set.
		if ((caps & CLIENT_PLUGIN_AUTH_LENENC_DATA) != 0)
			r.skip((int) r.lenenc());
		else if ((caps & CLIENT_SECURE_CONNECTION) != 0)
			r.skip(r.int1());
		else
			r.nulString();
		// The database name is read only when the client flags one and bytes remain. An empty name
		// leaves the session's database unchanged.
		if ((caps & CLIENT_CONNECT_WITH_DB) != 0 && r.more()) {
			String db = r.nulString();
			if (db.length() > 0)
				properties.setDatabase(db);
		}
		sendOk(new UpdateCount());
		return true;
	}

	/** Answers one command; false when the client quits or the connection ends. */
	private boolean serve(CommandProcessor processor) throws IOException {
		// Each command starts a new sequence: the client's command is packet 0 and the reply
		// continues from 1.
		sequence = 0;
		byte[] packet = receive();
		// The end of the stream, an empty packet or command 1 (quit) ends the serving loop.
		if (packet == null || packet.length == 0 || packet[0] == 1)
			return false;
		String arg = new String(packet, 1, packet.length - 1, StandardCharsets.UTF_8);
		try {
			// Command bytes: 2 selects a database, 3 runs a query, 4 lists a table's fields, and
			// 14 is a ping answered with OK.
			switch (packet[0]) {
			case 2:
				properties.setDatabase(arg);
				sendOk(new UpdateCount());
				break;
			case 3:
				sendResult(processor.execute(arg));
				break;
			case 4:
				// The table name runs to the first NUL. With no NUL, indexOf gives -1, Math.max
				// turns it into 0, and the name is empty.
				sendFields(processor.listFields(arg.substring(0, Math.max(0, arg.indexOf('\0')))));
				break;
			case 14:
				sendOk(new UpdateCount());
				break;
			default:
				sendError(1047, "08S01", Messages.get("Unknown command."));
			}
		} catch (SqlParseException e) {
			onError(e.getCode(), e.getMessage());
			sendError(1064, "42000", e.getMessage());
		} catch (Exception e) {
			int code = e instanceof DriverException ? ((DriverException) e).getCode() : 2;
			onError(code, ErrorText.of(e));
			sendError(1105, "HY000", ErrorText.of(e));
		}
		return true;
	}

	private void sendResult(Object result) throws Exception {
		if (result instanceof ResultTable) {
			ResultTable table = (ResultTable) result;
			// All rows are encoded before anything is sent, so a failure while reading them leaves
			// the error packet as the only reply.
			ArrayList<byte[]> rows = new ArrayList<byte[]>();
			for (Row row = table.rows.nextRow(); row != null; row = table.rows.nextRow()) {
				PacketBuilder p = new PacketBuilder();
				for (ColumnInfo c : table.columns)
					p.lenencString(row.get(c.key));
				rows.add(p.toBytes());
			}
			// Text result set: the column count, the column definitions ending in EOF, one packet
			// per row, then a final EOF.
			send(new PacketBuilder().lenenc(table.columns.length).toBytes());
			sendColumns(table.database, table.columns);
			for (byte[] row : rows)
				send(row);
			sendEof();
		} else if (result instanceof ErrorReply) {
			ErrorReply e = (ErrorReply) result;
			onError(e.code, e.message);
			sendError(e.code, e.state, e.message);
		} else {
			// Anything else, null included, gets an OK packet, which uses the result's counts when
			// it is an UpdateCount.
			sendOk(result instanceof UpdateCount ? (UpdateCount) result : new UpdateCount());
		}
	}

	private void sendFields(ColumnList list) throws IOException {
		sendColumns(properties.getDatabaseName(), list.fields);
	}

	private void sendColumns(String database, ColumnInfo[] columns) throws IOException {
		for (ColumnInfo c : columns) {
			// a scale of 255 (none, as the schema rows write it) goes as 0 decimals, which clients read for date-times too
			send(new PacketBuilder().lenencString("def").lenencString(StringUtils.orDefault(database, ""))
					.lenencString(c.table).lenencString(c.orgTable).lenencString(c.name).lenencString(c.orgName)
					.int1(0x0c).int2(CHARSET_UTF8).int4(c.length).int1(c.type).int2(c.flags).int1(c.decimals > 0x1f ? 0 : c.decimals)
					.int2(0).toBytes());
		}
		sendEof();
	}

	private void sendEof() throws IOException {
		// EOF packet: 0xfe, zero warnings, then the status flags.
		send(new PacketBuilder().int1(0xfe).int2(0).int2(STATUS).toBytes());
	}

	private void sendOk(UpdateCount count) throws IOException {
		send(new PacketBuilder().int1(0).lenenc(count.affectedRows).lenenc(count.insertId).int2(STATUS)
				.int2(count.warnings).toBytes());
	}

	private void sendError(int code, String state, String message) throws IOException {
		// Error packet: 0xff, the code, '#' and the five-character state, then the message text.
		send(new PacketBuilder().int1(0xff).int2(code).int1('#').bytes(state.getBytes(StandardCharsets.US_ASCII))
				.bytes(StringUtils.orDefault(message, "").getBytes(StandardCharsets.UTF_8)).toBytes());
	}

	/** A message of a client script: its type and status, then the payload, in one packet. */
	void send(short type, byte[] payload, int status) throws ScriptException {
		try {
			// Type (2 bytes), status (1 byte) and the payload go out as one packet; an I/O failure
			// becomes ScriptException code 2.
			send(new PacketBuilder().int2(type).int1(status).bytes(payload).toBytes());
		} catch (IOException e) {
			throw new ScriptException(2, ErrorText.of(e));
		}
	}

	private void send(byte[] payload) throws IOException {
		// Header as receive reads it: the low 16 bits of the length, then bits 16 to 23, then the
		// sequence number.
		byte[] header = new PacketBuilder().int2(payload.length).int1(payload.length >> 16).int1(sequence++ & 0xff)
				.toBytes();
		out.write(header);
		out.write(payload);
		out.flush();
	}

	/** The next packet's payload, or null at the end of the stream. */
	private byte[] receive() throws IOException {
		int b0 = in.read();
		if (b0 < 0)
			return null;
		byte[] header = new byte[3];
		in.readFully(header);
		// Little-endian 3-byte length: bytes 2C 01 00 give 300.
		int length = b0 | (header[0] & 0xff) << 8 | (header[1] & 0xff) << 16;
		// The reply continues the client's sequence: a packet numbered 1 makes the next send use
		// 2.
		sequence = (header[2] & 0xff) + 1;
		byte[] payload = new byte[length];
		in.readFully(payload);
		return payload;
	}

	/** Reads the fields of a received packet. */
	private static class Reader {
		private final byte[] b;
		private int pos;

		Reader(byte[] b) {
			this.b = b;
		}

		int int1() {
			return b[pos++] & 0xff;
		}

		long int4() {
			return int1() | int1() << 8 | int1() << 16 | (long) int1() << 24;
		}

		long lenenc() {
			// Length-encoded integer: a first byte below 251 is the value itself; 0xfc is followed
			// by 2 little-endian bytes, 0xfd by 3, and any other first byte by 8. FC 2C 01 gives
			// 300.
			int first = int1();
			if (first < 251)
				return first;
			int n = first == 0xfc ? 2 : first == 0xfd ? 3 : 8;
			long v = 0;
			for (int i = 0; i < n; i++)
				v |= (long) int1() << (8 * i);
			return v;
		}

		void skip(int n) {
			pos += n;
		}

		boolean more() {
			return pos < b.length;
		}

		String nulString() {
			int start = pos;
			while (pos < b.length && b[pos] != 0)
				pos++;
			String s = new String(b, start, pos - start, StandardCharsets.UTF_8);
			// Steps over the terminating NUL; at the end of the buffer, pos moves one past its
			// length.
			pos++;
			return s;
		}
	}
}
