package LorbeRo;

/**
 * An AlgorithmIdentifier: a SEQUENCE (tag 48) of an OBJECT IDENTIFIER and optional parameters,
 * which are kept as they are.
 */
class AlgorithmIdentifier extends CodecBase2 {
    ObjectId oid = new ObjectId();
    BerElement parameters = new BerElement();

    AlgorithmIdentifier() {
        tag = 48;
    }

    @Override
    void encode(DerWriter writer) {
        DerWriter tmp = new DerWriter();
        oid.encode(tmp);
        if (parameters.complete)
            parameters.encode(tmp);
        tmp.wrap(tag);
        writer.write(tmp.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        pos = oid.parse(data, pos);
        if (!oid.complete)
            return pos;
        boolean more = indefiniteLength ? pos + 1 < data.length && (data[pos] | data[pos + 1]) != 0
                : pos < contentStart + length;
        if (more) {
            pos = parameters.parse(data, pos);
            if (!parameters.complete)
                return pos;
        }
        return endContent(data, pos);
    }

    /** An OBJECT IDENTIFIER (tag 6); value is its dotted form, such as "1.2.840.113549.1.1.1". */
    static class ObjectId extends BerElement {
        String value;

        ObjectId() {
            tag = 6;
        }

        @Override
        protected int process(byte[] data, int pos) {
            pos = super.process(data, pos);
            if (complete) {
                StringBuilder sb = new StringBuilder();
                long v = 0;
                for (byte b : super.value) {
                    v = (v << 7) | (b & 0x7f);
                    if ((b & 0x80) != 0)
                        continue;
                    if (sb.length() == 0) {
                        // The first number holds the first two arcs as 40 * first + second.
                        long first = Math.min(v / 40, 2);
                        sb.append(first).append('.').append(v - 40 * first);
                    } else {
                        sb.append('.').append(v);
                    }
                    v = 0;
                }
                value = sb.toString();
            }
            return pos;
        }
    }
}
