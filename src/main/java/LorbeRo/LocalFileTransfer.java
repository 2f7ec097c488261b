/*
 * Runs one data transfer over a socket on behalf of a TransferClient and reports start, progress,
 * end, errors and logs back to that owner. State picks the direction. In state 2 it reads an
 * InputStream and sends it. In state 1 received bytes go to the owner, in state 3 they go to an
 * OutputStream, and states 4–6 are split into CRLF lines. An optional StreamCodec encodes outgoing
 * and decodes incoming data. The paused flag set by begin or configure(true) holds onTransfer
 * until resume is called, and onTransferEnd resets the codec and state for the next transfer.
 */
package LorbeRo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class LocalFileTransfer extends SocketConnection {
	private TransferClient owner = null;
	private long bytesTransferred = 0;
	private int state = 0;
	private InputStream input = null;
	private OutputStream output = null;
	private boolean paused = false;
	private StreamCodec codec = null;
	private String pendingLine = null;
	private boolean sizeUnknown = false;
	private int timeout = 1;

	public LocalFileTransfer(TransferClient handler, Object logger) {
		super(logger);
		this.owner = handler;
		setLineMode(true);
		setBufferSize((64 * 1024));
	}

	/**
	 * Sets paused before marking the connection as connected, so onTransfer spins until resume
	 * clears the flag.
	 */
	public void begin() {
		setRemotePort(owner.getDataPort());
		if (!TextHelper.isEmpty(owner.dataAddress)) {
			setLineMode(owner.isLineMode());
		}

		setAcceptData(false);

		paused = true;
		setConnected(true, false);
	}

	@Override
	public void configure(boolean asReceiver) throws ServerException {
		setRemotePort(owner.getDataPort());
		setLineMode(owner.isLineMode());
		setAcceptData(false);
		if (asReceiver) {
			paused = true;
		}

		super.configure(asReceiver);
	}

	public void resume() {
		paused = false;
	}

	@Override
	public void setLimit(int limit) {
		super.setLimit(limit);
	}

	public void setInput(InputStream in) {
		this.input = in;
	}

	public void setOutput(OutputStream out) {
		this.output = out;
	}

	public void setBytesTransferred(long totalBytes) {
		this.bytesTransferred = totalBytes;
	}

	/**
	 * A null exception is ignored, and any other exception goes to the owner.
	 */
	@Override
	public void onException(Exception e) {
		if (e != null) {
			owner.onError(e);
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * States 1–3 move raw bytes with no end-of-line marker. States 4–6 split on CRLF. Any other
	 * value changes only the field and leaves line mode and the EOL as they were.
	 */
	public void setState(int state) {
		this.state = state;
		switch (this.state) {
			case 1: // Received data goes to the owner.
			case 2: // Read from LocalFile and send to network.
			case 3: // Received data is written to the output stream.
			{
				super.setLineMode(false);
				setEol(EMPTY_BYTES);
			}
			break;

			case 4:
			case 5:
			case 6: {
				setEol(CRLF_BYTES);
				super.setLineMode(true);
			}
			break;
		}
	}

	public void toggleCodec(boolean encode, int lineLength) {
		if (encode) {
			this.codec = new StreamCodec();
			// Scales the requested line length by 6/9 and truncates it. For example, 76 becomes 50
			// (76/9*6 is 50.67).
			codec.setLineLength((int) (lineLength / 9.0 * 6.0));
			super.setLineMode(false);
			setEol(EMPTY_BYTES);
			pendingLine = null;
		} else if (codec != null) {
			codec.reset();
			codec = null;
		}
	}

	public boolean isSizeUnknown() {
		return this.sizeUnknown;
	}

	public void setSizeUnknown(boolean isUnknown) {
		this.sizeUnknown = isUnknown;
	}

	public int getTimeout() {
		return this.timeout;
	}

	public void setTimeout(int milliseconds) {
		this.timeout = milliseconds;
	}

	/**
	 * With a codec set, decodes the bytes with the owner's encoding and fires each complete CRLF
	 * line. A trailing fragment is kept in pendingLine and joined to the first line of the next
	 * buffer. Without a codec, the whole decoded message is fired as a single line.
	 */
	private void handleLines(byte[] data, int flags) {
		String message = owner.encoding.decode(data);
		if (codec != null) {
			String[] lines = TextHelper.split(message, "\r\n");
			for (int i = 0; i < lines.length; i++) {
				if ((i == lines.length - 1) && // Last line.
						!message.endsWith("\r\n")) {
					// For example, if pendingLine is "ab" and the buffer holds only "cd" with no
					// CRLF, pendingLine becomes "abcd" and nothing is fired.
					pendingLine = (i == 0 && pendingLine != null ? pendingLine : "") + lines[i]; // Don't fire this incomplete line
											// yet.
				} else {
					if (i == 0 && pendingLine != null) {
						// This is a continued line from a previous buffer.
						lines[i] = pendingLine + lines[i];
						pendingLine = null;
					}
					owner.fireLine(lines[i], flags);
				}
			}
		} else {
			owner.fireLine(message, flags);
		}
	}

	@Override
	protected boolean shouldWait() {
		return !this.isConnected();
	}

	@Override
	protected boolean attach(Socket s) {
		this.setRemoteHost(SocketUtil.remoteHost(s));
		this.setRemotePort(SocketUtil.remotePort(s));
		setListenMode(false);
		this.setSocket(s);

		this.setConnected(true, false);
		return true;
	}

	@Override
	public void onTransfer(int state, String message) {
		// Busy-waits, pumping events, until resume is called or the connection drops.
		while (paused && this.isConnected()) {
			doEvents();
		}
		if (!this.isConnected()) {
			if (state != 0) {
				this.state = 0;
			}
			return;
		}

		// Connect mode 2 with nothing accepted yet puts the socket into listen mode and returns.
		// The transfer runs on a later call, once attach has taken the accepted socket.
		if (this.getConnectMode() == 2 && this.acceptState == 0) {
			this.acceptState = 2;
			this.listen(0);
			return;
		}

		if (owner != null) {
			switch (this.state) {
				// Read from LocalFile and send to network.
				case 2: {
					try {
						owner.fireTransferStart(0);

						// A block size of 0 falls back to a 64 KiB read buffer.
						byte[] buffer = new byte[(getBlockSize() == 0
								? (64 * 1024)
								: getBlockSize())];
						int count = 0;
						Deadline pollingTime = (new Deadline()
								.withTimeout(this.timeout));
						int offset = 0;
						// Each successful read is sent with flag 3, counted and reported, and it
						// restarts the idle deadline. A read of 0 or less, or a dropped
						// connection, ends the loop at once unless the size is unknown.
						while (true) {
							if ((count = this.input.read(buffer, offset,
									buffer.length)) > 0 && this.isConnected()) {
								if (this.codec != null) {
									buffer = codec.encode(buffer, 0, count);
									this.send(buffer, 0, buffer.length, 3);
								} else {
									this.send(buffer, 0, count, 3);
								}

								bytesTransferred += count;
								// Progress is reported as -1 when the total size is unknown.
								owner.fireTransfer(0, (this.sizeUnknown) ? -1 : bytesTransferred,
										EMPTY_BYTES);

								// Reset polling time.
								pollingTime = (new Deadline()
										.withTimeout(this.timeout));
								continue;
							}

							// With an unknown size, keep polling until the timeout passes.
							boolean keepPolling = this.sizeUnknown
									&& count <= 0
									&& pollingTime.compare(Deadline.now()) > 0;
							if (keepPolling)
								owner.doEvents();
							if (!keepPolling)
								break;
						}
					} catch (IOException e) {
						String msg = "Could not read LocalFile: "
								+ ServerException.describe(e);
						owner.onError(new ServerException(303, msg));
					} catch (Exception e) {
						// Other errors, such as a failed send, go to the owner as they are.
						owner.onError(e);
					} finally {
						// Transfer done.
						owner.fireTransferEnd(0);
						// Close the connection
						super.setConnected(false, false);
					}
				}
				break;

				// Any state other than 2 only announces an inbound transfer and opens the socket
				// to incoming data. The bytes then arrive through onData.
				default: {
					// Start ready to receive from the server.
					owner.fireTransferStart(1);
					this.setAcceptData(true);
				}
				break;
			}
		}
	}

	@Override
	public void onTransferEnd(int state, String message) {
		// State 2 skips fireTransferEnd here because the finally block in onTransfer has already
		// fired it with direction 0.
		switch (this.state) {
			case 2:
			break;

			default: {
				owner.fireTransferEnd(1);
			}
			break;
		}

		// Reset codec and state.
		if (codec != null) {
			codec.reset();
			codec = null;
		}
		this.state = 0;
	}

	@Override
	public void onData(byte[] data, boolean unfinished) {
		if (codec != null) {
			data = codec.decode(data, 0, data.length);
		}
		// The count is taken after decoding, so bytesTransferred tracks decoded bytes and not wire
		// bytes.
		bytesTransferred += data.length;
		switch (state) {
			case 1: // Hand the data to the owner.
				owner.fireTransfer(1, bytesTransferred, data);
				break;

			// Write to the output stream.
			case 3: try {
				this.output.write(data, 0, data.length);
				owner.fireTransfer(1, bytesTransferred, EMPTY_BYTES);
			} catch (IOException io) {
				String msg = "Can't write to LocalFile: "
						+ ServerException.describe(io);
				// A failed write is rethrown as ServerException 304, with the IO error's
				// description in the message.
				throw (new ServerException(304, msg));
			}
			break;

			case 4:
			case 5:
			case 6:
				this.handleLines(data, this.state);
				break;
		}
	}

	@Override
	public void onLog(int level, String logEntry) {
		// Prefixes the entry with "[DI]" so the owner's log can tell data-connection entries
		// apart.
		owner.log(level, "[DI] " + logEntry);
	}

	@Override
	public void onTick(int interval) {
		owner.onTick(interval);
		super.onTick(interval);
	}

	@Override
	public void logMessage(String message) {
		owner.logMessage("[DI] " + message);
	}
}
