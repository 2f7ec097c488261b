package LorbeRo;

import java.net.Socket;

/**
 * Control side of a file transfer: a TransferSession that owns a LocalFileTransfer data channel
 * and receives its events.
 */
class TransferClient extends TransferSession {
	String dataAddress = "";
	int dataPort;
	TextEncoding encoding = codec;

	TransferClient(Object owner, Socket socket, Object context) {
		super(owner, socket, context);
	}

	int getDataPort() {
		return dataPort;
	}

	void onError(Exception e) {
	}

	void fireLine(String line, int flags) {
	}

	void fireTransferStart(int direction) {
		fireStartTransfer(direction);
	}

	void fireTransferEnd(int direction) {
		fireEndTransfer(direction);
	}

	void log(int level, String message) {
	}
}
