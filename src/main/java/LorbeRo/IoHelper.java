/*
 * Groups file and socket helpers: socket buffer sizing with a threshold, temporary file creation
 * with a directory fallback, listing roots, and opening a read-write file preset to a given
 * length.
 */
package LorbeRo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

class IoHelper implements FileAccess {
	
	public void applyReceiveBufferSize(Socket socket, int bufferSize) throws SocketException {
		// Sizes of 2048 or less are ignored, which leaves the socket's existing buffer size in
		// place; the send side uses the same threshold.
		if (bufferSize > 2048)
			socket.setReceiveBufferSize(bufferSize);
	}

	public void applySendBufferSize(Socket socket, int bufferSize) throws SocketException {
		if (bufferSize > 2048)
			socket.setSendBufferSize(bufferSize);
	}

	public File createDefaultTempFile() throws BufferException {
		return createTempFileIn(null);
	}

	public File createTempFileIn(String directoryPath) throws BufferException {
		try {
			File basePath = null;
			// A null, empty or nonexistent directory falls back to null, which makes
			// createTempFile use the system default temporary directory.
			if (directoryPath != null && directoryPath.length() > 0) {
				basePath = new File(directoryPath);
				if (!basePath.exists())
					basePath = null; 
			}
			// With a null suffix, the file name ends in ".tmp".
			return File.createTempFile("ipw", null, basePath);
		} catch (IOException e) {
			String message = "Error creating temporary file: " + BufferException.messageOf(e);
			// Any IOException is rethrown as a BufferException with code 285 and the cause's
			// message.
			throw new BufferException(285, message);
		}
	}

	public File[] listRootDirectories() {
		return File.listRoots();
	}

	public RandomAccessFile openRandomAccessFile(String path, long size) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "rw");
		// Seeking before setLength leaves the file pointer at offset size, the end of the resized
		// file.
		file.seek(size);
		file.setLength(size);
		return file;
	}
}
