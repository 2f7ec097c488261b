/*
 * Converts bare LF line endings to CRLF one byte at a time, remembering the last byte returned and
 * holding back a pending LF.
 */
package LorbeRo;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the stream with each bare LF turned into CRLF; CRLF stays as it is.
 */
class LineEndingInputStream extends FilterInputStream {
    private int held = -1;
    private int last = -1;

    LineEndingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int c = held;
        held = -1;
        if (c < 0) {
            c = in.read();
            // "a\nb" reads as a, CR, LF, b: the held LF is returned on the next call without this
            // check, and an LF right after CR passes as is.
            if (c == '\n' && last != '\r') {
                held = c;
                c = '\r';
            }
        }
        last = c;
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        for (int c; n < len && (c = read()) != -1; n++)
            b[off + n] = (byte) c;
        return n == 0 && len > 0 ? -1 : n;
    }
}
