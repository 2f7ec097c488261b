/*
 * Converts between decodedData and encodedData in place: set one side, call encode or decode, then
 * read the other side. Only format 1, Base64, is accepted.
 */
package LorbeRo;

import java.util.Base64;

/**
 * Encodes decodedData into encodedData and back. Format 1 is base64, in lines of 76 characters
 * when wrapLines is set.
 */
class EncodingCodec {
    int format = 1;
    private boolean wrapLines = true;
    private byte[] encodedData = new byte[0];
    private byte[] decodedData = new byte[0];

    EncodingCodec(Object owner, Object lock) {
    }

    void setWrapLines(boolean wrap) {
        wrapLines = wrap;
    }

    void setEncodedData(byte[] data) {
        encodedData = data;
    }

    byte[] getEncodedData() {
        return encodedData;
    }

    void setDecodedData(byte[] data) {
        decodedData = data;
    }

    byte[] getDecodedData() {
        return decodedData;
    }

    void encode() throws BufferException {
        checkFormat();
        // The MIME encoder breaks lines at 76 characters with CRLF; the basic one writes a single
        // line.
        encodedData = (wrapLines ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(decodedData);
    }

    void decode() throws BufferException {
        checkFormat();
        try {
            // The MIME decoder skips line breaks and other characters outside the alphabet, so
            // output of either encoder decodes.
            decodedData = Base64.getMimeDecoder().decode(encodedData);
        } catch (IllegalArgumentException e) {
            // Bad padding and similar errors surface as BufferException 340, with decodedData left
            // unchanged.
            throw new BufferException(340, "Invalid encoded data: " + e.getMessage());
        }
    }

    private void checkFormat() {
        // format is package-visible and can be changed; any other value fails both directions
        // before data is touched.
        if (format != 1)
            throw new BufferException(341, "Unsupported format: " + format);
    }
}
