/*
 * Runs a line-based command and reply exchange over a connection and moves data between the
 * connection and local files or streams. A command is encoded and sent, then waitForResponse pumps
 * doEvents until onDataReceived or a line already in the buffer sets response; any bytes after
 * that first line stay buffered for the next wait. Local input comes from inputStream when set and
 * otherwise from inputFile, and received data goes to outputStream when set and otherwise to a
 * random-access file opened by openFile. The reply text, the receive buffer and the byte total are
 * shared by these paths, and the file and stream setters keep only one source or target active.
 */
package LorbeRo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class TransferSession extends ConnectionBase {
    protected static final byte[] SPACE;
    protected static final byte[] DASH;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected String inputFile;
    protected String outputFile;
    /**
     * In openFile, 0 makes a failed open throw, 1 reports the error and continues, and other
     * values skip the error silently.
     */
    protected int errorMode;
    protected int transferType;
    /**
     * Null while a reply is awaited; getResponse turns null into an empty string.
     */
    protected String response;
    /**
     * Holds received bytes that do not yet form a complete line, plus anything after the first
     * line.
     */
    protected ByteBuffer buffer;
    /**
     * Set by openFile and released by closeStreams; writeDataRange uses it only when no output
     * stream is set.
     */
    private RandomAccessFile randomAccessFile;
    /**
     * Running total of bytes sent, reported through fireTransfer; no method shown here resets it.
     */
    long totalBytes;
    /**
     * Reply code that updateStatus treats as success.
     */
    int expectedStatus;
    /**
     * Two separate counters, created per session.
     */
    protected TransferStats[] stats;
    
    TransferSession(final Object owner, final Object context) {
        this(owner, null, context);
    }
    
    TransferSession(final Object owner, final Socket socket, final Object context) {
        super(owner, socket, context);
        this.inputStream = null;
        this.outputStream = null;
        this.inputFile = "";
        this.outputFile = "";
        this.errorMode = 0;
        this.transferType = 0;
        this.response = null;
        this.buffer = new ByteBuffer();
        this.randomAccessFile = null;
        this.totalBytes = 0L;
        this.stats = new TransferStats[] { new TransferStats(), new TransferStats() };
        this.expectedStatus = 0;
        // Starts in line mode with a timeout of 60 from the moment the session is built.
        this.setTimeout(60);
        this.setLineMode(true);
    }
    
    @Override
    void updateStatus() {
        // A non-zero status from readStatus is kept as it is; only 0 leads to the reply-code
        // check.
        super.status = this.readStatus();
        if (super.status == 0) {
            // Status 2 means the last reply code equalled expectedStatus, and 1 means it did not.
            super.status = ((this.getReplyCode() == this.expectedStatus) ? 2 : 1);
        }
    }
    
    public int getTransferType() {
        return this.transferType;
    }
    
    public void setTransferType(final int transferType) {
        this.transferType = transferType;
    }
    
    public String getResponse() {
        String response = "";
        if (this.response != null) {
            response = this.response;
        }
        return response;
    }
    
    public String getOutputFile() {
        return this.outputFile;
    }
    
    public void setOutputFile(final String path) {
        this.outputFile = ByteUtils.nullToEmpty(path);
        // A non-empty path drops the output stream so the file becomes the target; an empty path
        // leaves the stream in place.
        if (this.outputFile.length() != 0) {
            this.outputStream = null;
        }
    }
    
    public void setOutputStream(final OutputStream outputStream) {
        this.outputStream = outputStream;
    }
    
    public String getInputFile() {
        return this.inputFile;
    }
    
    public void setInputFile(final String path) {
        this.inputFile = ByteUtils.nullToEmpty(path);
        // A non-empty path drops the input stream; otherwise sendFileTo would still prefer the
        // stream over the file.
        if (this.inputFile.length() != 0) {
            this.inputStream = null;
        }
    }
    
    public void setInputStream(final InputStream inputStream) {
        this.inputStream = inputStream;
    }
    
    @Override
    void resetState() {
        super.resetState();
        // Sets phase 1 after the base reset, which would otherwise leave its own value.
        super.phase = 1;
    }
    
    void sendAndAwait(final byte[] data) throws BufferException {
        this.send(data, 1);
        this.waitForResponse();
    }
    
    void sendCommand(final String command, final String terminator) throws BufferException {
        this.sendCommandWithArgs(command, null, terminator);
    }
    
    void sendCommandWithArgs(final String command, final String args, final String terminator) throws BufferException {
        // A null command sends nothing but still waits, which reads a reply without issuing a
        // command.
        if (command != null) {
            String line = command;
            if (args != null && args.length() > 0) {
                // For example command "CMD", args "x" and terminator "\r\n" send "CMD x\r\n"; null
                // or empty args leave out the space.
                line = command + " " + args;
            }
            this.writeText(line + terminator);
        }
        this.waitForResponse();
    }
    
    void writeString(final String text, final int mode) throws BufferException {
        this.send(this.codec.encode(text), mode);
    }
    
    void writeText(final String text) throws BufferException {
        this.writeStringTo(text, null);
    }
    
    void writeStringTo(final String text, final OutputStream outputStream) throws BufferException {
        this.writeBytes(this.codec.encode(text), 1, outputStream);
    }
    
    void sendBytes(final byte[] data) throws BufferException {
        this.send(data, 1);
    }
    
    @Override
    void send(final byte[] data, final int mode) throws BufferException {
        this.writeRange(data, 0, data.length, mode, null);
    }
    
    void writeBytes(final byte[] data, final int mode, final OutputStream os) throws BufferException {
        this.writeRange(data, 0, data.length, mode, os);
    }
    
    void writeRange(final byte[] b, final int off, final int len, final int mode, final OutputStream outputStream) throws BufferException {
        if (outputStream != null) {
            try {
                outputStream.write(b, off, len);
                // Mode 1 writes to the local stream without counting the bytes or firing a
                // transfer event.
                if (mode != 1) {
                    this.onBytesSent(len, b);
                }
            }
            catch (IOException ex) {
                throw new BufferException(304, ex.getMessage());
            }
        }
        else {
            // With no local stream the bytes go over the connection in the given mode.
            this.transmit(b, off, len, mode);
        }
    }
    
    void resetTransfer() throws BufferException {
        synchronized (super.lock) {
            // Nothing is reset while the connection is up; buffers and the connection are cleared
            // only once it has dropped.
            if (this.isConnected()) {
                return;
            }
            this.setAwaitingReply(false);
            this.buffer.reset();
            this.closeConnection(true, true);
        }
    }
    
    protected static String trimHeaders(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        // The appended text completes a final CRLF CRLF, so a string ending in a lone CR still
        // gets a full blank-line terminator.
        if (str.endsWith("\r")) {
            str += "\n\r\n";
        }
        else {
            str += "\r\n\r\n";
        }
        // The cut keeps text up to the first blank line plus one CRLF: "A: 1\r\nB: 2" gives "A:
        // 1\r\nB: 2\r\n", and "A\r\n\r\nbody" gives "A\r\n".
        return str.substring(0, str.indexOf("\r\n\r\n") + 2);
    }
    
    byte[] computeSignature(byte[] data, final String user, final String key) throws BufferException {
        final EncodingCodec transcoder = new EncodingCodec(null, super.lock);
        // The same transcoder is used in both directions, so the input is decoded and the result
        // encoded with format 1.
        transcoder.format = 1;
        transcoder.setWrapLines(false);
        transcoder.setEncodedData(data);
        transcoder.decode();
        // The MAC key is the UTF-8 bytes of key, and the MAC covers the decoded input, not the
        // encoded form.
        data = new Hmac(ByteUtils.utf8Bytes(key)).compute(transcoder.getDecodedData());
        String hex = "";
        for (int i = 0; i < data.length; ++i) {
            String digit = ByteUtils.toHex(data[i] & 0xFF).toLowerCase();
            if (digit.length() == 1) {
                // Each byte becomes two lower-case hex digits, so 0x0A gives "0a", not "a".
                digit = "0" + digit;
            }
            hex += digit;
        }
        // The encoded result is the user name, one space and the hex digest.
        transcoder.setDecodedData(ByteUtils.utf8Bytes(user + " " + hex));
        transcoder.encode();
        return transcoder.getEncodedData();
    }
    
    protected boolean hasOutput() {
        // True when either a stream or a file path is set, even if the file has not been opened
        // yet.
        return this.outputStream != null || this.outputFile.length() != 0;
    }
    
    protected long pendingBytes() {
        if (this.inputStream != null) {
            try {
                // The stream's available() gives only the bytes it can report without blocking,
                // not necessarily the full remaining length; a failure counts as 0.
                return this.inputStream.available();
            }
            catch (Exception ex) {
                return 0L;
            }
        }
        if (this.inputFile != null && this.inputFile.length() > 0) {
            final File file = new File(this.inputFile);
            if (!file.exists()) {
                // A missing input file raises error 303 instead of being counted as 0 bytes.
                throw new BufferException(303, "Specified file does not exist.");
            }
            return file.length();
        }
        else {
            return 0L;
        }
    }
    
    protected void openFile(final long position) throws BufferException {
        try {
            this.randomAccessFile = new IoHelper().openRandomAccessFile(this.outputFile, position);
        }
        catch (IOException ex) {
            final BufferException error = new BufferException(304, "Cannot open/write file \"" + this.outputFile + "\".");
            switch (this.errorMode) {
                case 0: {
                    // Mode 0 throws, so the caller sees the failed open.
                    throw error;
                }
                case 1: {
                    // Mode 1 reports and continues, leaving randomAccessFile as it was, so writes
                    // may then go nowhere.
                    this.reportError(error);
                    break;
                }
            }
        }
    }
    
    protected void writeData(final byte[] data, final byte[] trailer) throws BufferException {
        this.writeDataRange(data, 0, data.length, trailer);
    }
    
    protected void writeDataRange(final byte[] b, final int off, final int len, final byte[] trailer) throws BufferException {
        // A set output stream takes precedence over an open file; with neither, the data is
        // dropped.
        if (this.outputStream != null) {
            try {
                this.outputStream.write(b, off, len);
                // The trailer must be non-null; an empty trailer adds nothing.
                if (trailer.length > 0) {
                    this.outputStream.write(trailer);
                }
            }
            catch (IOException ex) {
                // Streams are closed before throwing, so a failed write also ends the file or
                // stream for later writes.
                this.closeStreams();
                throw new BufferException(304, "Cannot write to local stream.");
            }
        }
        else if (this.randomAccessFile != null) {
            try {
                this.randomAccessFile.write(b, off, len);
                if (trailer.length > 0) {
                    this.randomAccessFile.write(trailer);
                }
            }
            catch (IOException ex) {
                this.closeStreams();
                throw new BufferException(304, "Cannot write file \"" + this.outputFile + "\".");
            }
        }
    }
    
    protected void closeStreams() {
        // A caller's output stream is closed only when shouldCloseStreams allows it; the file
        // opened here is always closed.
        if (this.outputStream != null && this.shouldCloseStreams()) {
            try {
                this.outputStream.close();
            }
            catch (IOException ex) {}
            finally {
                // The field is cleared even if close throws, so a broken stream is not used again.
                this.outputStream = null;
            }
        }
        if (this.randomAccessFile != null) {
            try {
                this.randomAccessFile.close();
            }
            catch (IOException ex) {}
            finally {
                this.randomAccessFile = null;
            }
        }
    }
    
    protected void sendFile(final String path, final int mode, final int conversion, final boolean lineByLine) throws BufferException {
        this.sendFileTo(path, mode, conversion, lineByLine, null);
    }
    
    protected void sendFileTo(final String path, final int mode, final int conversion, final boolean lineByLine, final OutputStream outputStream) throws BufferException {
        // A set input stream wins and the path is then ignored.
        if (this.inputStream == null) {
            this.sendFileContents(path, mode, conversion, lineByLine, outputStream);
        }
        else {
            this.sendStream(this.inputStream, mode, conversion, lineByLine, outputStream);
        }
    }
    
    protected void sendFileContents(final String path, final int mode, final int conversion, final boolean lineByLine, final OutputStream outputStream) throws BufferException {
        InputStream ibs = null;
        try {
            ibs = new BufferedInputStream(new FileInputStream(path));
            if (conversion == 1) {
                // Conversion 1 passes the file through LineEndingInputStream before sending.
                ibs = new LineEndingInputStream(ibs);
            }
            this.sendStream(ibs, mode, conversion, lineByLine, outputStream);
        }
        catch (IOException ex) {
            throw new BufferException(303, "Cannot open file \"" + path + "\".");
        }
        finally {
            try {
                // If opening the file failed, ibs is still null and the resulting exception is
                // swallowed here, leaving the 303 error to propagate.
                ibs.close();
            }
            catch (Exception ex) {}
        }
    }
    
    protected void sendStream(InputStream inputStream, final int mode, final int conversion, final boolean lineByLine, final OutputStream os) throws BufferException {
        try {
            if (lineByLine) {
                // InputStreamReader here uses the platform default charset, and readLine removes
                // each line's terminator before it is re-sent.
                this.sendLines(new BufferedReader(new InputStreamReader(inputStream)), mode, os);
            }
            else {
                this.copyStream(inputStream, mode, os);
            }
        }
        finally {
            // A stream opened here from a file is always closed; the caller's inputStream is
            // closed only when shouldCloseStreams allows it.
            if (this.inputStream == null || this.shouldCloseStreams()) {
                try {
                    inputStream.close();
                }
                catch (Exception ex) {}
            }
        }
    }
    
    private void sendLines(final BufferedReader reader, final int mode, final OutputStream os) throws BufferException {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                this.writeBytes(this.codec.encode(line), mode, os);
                // Each line is followed by lineEnd, whatever terminator the source file used.
                this.writeBytes(super.lineEnd, mode, os);
                synchronized (super.lock) {
                    // Pending events are handled after each line so a long file does not block the
                    // connection's other work.
                    this.doEvents();
                }
            }
        }
        catch (IOException ex) {
            throw new BufferException(305, "Could not read from file.");
        }
    }
    
    private void copyStream(final InputStream inputStream, final int mode, final OutputStream os) throws BufferException {
        // A buffer size of 0 means a 64 KiB chunk.
        final byte[] b = new byte[(this.getBufferSize() == 0) ? 65536 : this.getBufferSize()];
        while (true) {
            int read;
            try {
                read = inputStream.read(b, 0, b.length);
            }
            catch (IOException ex) {
                throw new BufferException(305, ex.getMessage());
            }
            if (read == -1) {
                break;
            }
            // Only the bytes just read are written, so the final short chunk is not padded.
            this.writeRange(b, 0, read, mode, os);
        }
    }
    
    boolean hasBufferedLine() {
        // Always consumes the line it finds, setting response.
        return this.extractLine(true);
    }
    
    boolean extractLine(final boolean consume) {
        int indexOf = -1;
        int length = 0;
        final byte[] eol = this.getEol();
        // With an empty EOL no line is ever found, so waitForResponse depends on the fast path in
        // onDataReceived.
        if (eol.length > 0) {
            indexOf = this.buffer.indexOf(eol);
            length = eol.length;
        }
        if (indexOf != -1 && consume) {
            this.response = this.decodeText(this.buffer.getBuffer(), 0, indexOf);
            // With buffer "250 OK\r\nNEXT" and EOL "\r\n", response becomes "250 OK" and 8 bytes
            // are removed, leaving "NEXT".
            this.buffer.deleteRange(0, indexOf + length);
        }
        return indexOf != -1;
    }
    
    void waitForResponse() throws BufferException {
        this.checkReady();
        // Clearing first makes the wait loop stop only on a reply that arrives after this call.
        this.response = null;
        // A line left over from an earlier read answers this wait without touching the connection.
        if (this.buffer.length() > 0 && this.hasBufferedLine()) {
            return;
        }
        this.setAwaitingReply(true);
        this.startTimer(0);
        while (this.response == null) {
            if (!this.isConnected()) {
                // A dropped connection throws the last recorded error if there is one, otherwise
                // error 32000.
                throw (super.lastError == null) ? new BufferException(32000, "Connection closed.") : super.lastError;
            }
            this.doEvents();
        }
    }
    
    protected String decodeText(final byte[] data, final int offset, final int length) {
        return ByteUtils.decodeString(data, offset, length);
    }
    
    @Override
    public void onDataReceived(final byte[] data, final boolean lineComplete) {
        // When nothing is buffered and the data forms a full line, it is taken as the reply
        // directly.
        if (this.buffer.length() == 0 && lineComplete) {
            this.response = this.decodeText(data, 0, data.length);
        }
        else {
            this.buffer.writeBytes(data);
            if (lineComplete) {
                // The EOL is added back so extractLine can find the line boundary in the buffer.
                this.buffer.appendBytes(ByteUtils.copy(this.getEol()));
            }
            if (!this.hasBufferedLine()) {
                // An incomplete line leaves the session waiting for more data.
                return;
            }
        }
        // Runs only once a reply is set, ending the wait.
        this.setAwaitingReply(false);
    }
    
    @Override
    public void onBytesSent(final int count, final byte[] data) {
        // Bytes are counted only while no error is recorded, so the total stops growing after a
        // failure.
        if (super.lastError == null) {
            this.totalBytes += count;
            this.fireTransfer(0, this.totalBytes, data);
        }
    }
    
    public void fireConnected(final int code, final String description) {
    }
    
    @Override
    public void fireDisconnected(final int code, final String description) {
    }
    
    /**
     * Empty hook that subclasses can override to report progress.
     */
    public void fireTransfer(final int direction, final long bytesTransferred, final byte[] data) {
    }
    
    public void fireStartTransfer(final int direction) {
    }
    
    public void fireEndTransfer(final int direction) {
    }
    
    static {
        // Single-byte constants for building commands.
        SPACE = ByteUtils.asciiBytes(" ");
        DASH = ByteUtils.asciiBytes("-");
    }
}
