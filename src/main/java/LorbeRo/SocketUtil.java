/*
 * Reads a connected socket's peer address as text, and its port.
 */
package LorbeRo;

import java.net.Socket;

final class SocketUtil {
	static String remoteHost(Socket s) {
		return s.getInetAddress().getHostAddress();
	}

	static int remotePort(Socket s) {
		return s.getPort();
	}
}
