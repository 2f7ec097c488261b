/*
 * Reads the content of an encoded element, either in one piece or as a series of nested chunks,
 * and passes each piece to an Asn1Value sink when one was given, or otherwise gathers it into
 * value. process takes a buffer and a start index and returns the index it reached. An early
 * return means more bytes are needed before it can go on. consumed carries, across calls, how much
 * of a single-piece content has already been streamed to the sink.
 */
package LorbeRo;

class Asn1Payload extends BerElement {
    Asn1Value output = null;

    int consumed = 0;

    public Asn1Payload() {
        tag = 4;
    }

    public Asn1Payload(Asn1Value endpoint) {
        tag = 4;
        output = endpoint;
        consumed = 0;
    }

    @Override
    public void encode(DerWriter buffer) throws BufferException {
        // With an empty value, only the tag, with 0x20 ORed in, is written, using a separate
        // DerWriter set to definite length. A non-empty value uses the base encoding.
        if( value.length == 0 ) {
            DerWriter dw = new DerWriter();
            dw.setIndefiniteLength(false);
            dw.writeTag(tag | 0x20);
            buffer.write(dw.toByteArray());
        } else {
            super.encode(buffer);
        }
    }

    /**
       Rather than waiting for N bytes to be sent, we stream chunks directly to the Asn1Value that consumes them.
       If no Asn1Value is specified when this object is constructed, the object is reverted back to its base buffer behavior.
    */
    @Override
    protected int process(byte[] data, int index) {
        if(constructed){
            while(!complete){
                // Cleared on each pass so that readHeader alone decides whether this chunk's
                // header could be read from the bytes at hand.
                headerRead = false;

                int start = readHeader(data, index);
                // readHeader may reset constructed from the inner chunk's header, so it is set
                // back to keep the outer element on the chunk path.
                constructed = true;
                if( complete ){
                    break;
                }

                if( !headerRead ) {
                    headerRead = true;
                    return index;
                }

                if( complete ){
                    break;
                }

                // A chunk is taken only when all of its content is already in data. For example,
                // start 10, contentLength 5 and a 14-byte buffer give 15 > 14, so index is
                // returned unchanged and the chunk is read again once more bytes arrive.
                if( headerLength > 0 && start + contentLength <= data.length) {
                    if( output != null ) {
                        output.write(data, start, contentLength);
                    } else {
                        // Without a sink, value grows by copying: 3 bytes held plus a 4-byte chunk
                        // give a new 7-byte array.
                        byte[] oldArray = ByteUtils.copyOf(value);
                        value = new byte[oldArray.length + contentLength];
                        System.arraycopy(oldArray, 0, value, 0, oldArray.length);
                        System.arraycopy(data, start, value, oldArray.length, contentLength);
                    }
                    index = start + contentLength;
                } else {
                    return index;
                }
            }
        } else {
            if( headerRead && index + contentLength <= data.length) {
                if( output != null ) {
                    output.write(data, index, contentLength);
                } else {
                    value = ByteUtils.copyRange(data, index, contentLength);
                }
                index += contentLength;
            } else {
                if( headerRead && output != null ) {
                    // Passing in the pieces that we can from the buffer.
                    int len = Math.min(contentLength - consumed, data.length - index);
                    output.write(data, index, len);
                    index += len;
                    consumed += len;
                    if( consumed < contentLength) {
                        // Wait for the rest of the content.
                        return index;
                    }
                } else {
                    return index;
                }
            }
        }

        // Reached only once all of the content has been taken. endContent continues from the index
        // just past it.
        return endContent(data, index);
    }

}
