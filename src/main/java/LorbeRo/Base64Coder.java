package LorbeRo;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Base64 (mode 1) and quoted-printable (mode 2, decoding only) transfer encoding. Decoding
 * happens when the decoded data is asked for.
 */
class Base64Coder {
	private int mode = 1;
	private boolean lineWrapping = true;
	private int decodeOptions;
	private byte[] decoded;
	private byte[] encoded;

	/** The first argument is unused; lock is the caller's synchronization object. */
	Base64Coder(Object owner, Object lock) {
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	/** Lines of at most 76 characters, ended by CRLF. */
	void setLineWrapping(boolean lineWrapping) {
		this.lineWrapping = lineWrapping;
	}

	/** Option 1: characters that cannot be decoded are skipped instead of failing. */
	void setDecodeOptions(int options) {
		this.decodeOptions = options;
	}

	void setDecodedData(byte[] data) {
		decoded = data;
		encoded = null;
	}

	void setEncodedData(byte[] data) {
		encoded = data;
		decoded = null;
	}

	byte[] getEncodedData() {
		return encoded;
	}

	/** Encodes in base64, the only mode MimeCodec encodes with. */
	void encode() {
		encoded = (lineWrapping ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(decoded);
	}

	byte[] getDecodedData() throws CodecException {
		if (decoded == null && encoded != null) {
			decoded = mode == 1 ? decodeBase64() : decodeQuoted();
		}
		return decoded;
	}

	private byte[] decodeBase64() throws CodecException {
		try {
			return ((decodeOptions & 1) != 0 ? Base64.getMimeDecoder() : Base64.getDecoder()).decode(encoded);
		} catch (IllegalArgumentException ex) {
			throw new CodecException(303, "Invalid base64 data: " + ex.getMessage());
		}
	}

	private byte[] decodeQuoted() throws CodecException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < encoded.length; i++) {
			byte b = encoded[i];
			if (b != '=') {
				out.write(b);
				continue;
			}
			// "=" before a line break is a soft break.
			if (i + 1 < encoded.length && (encoded[i + 1] == '\r' || encoded[i + 1] == '\n')) {
				i += (i + 2 < encoded.length && encoded[i + 1] == '\r' && encoded[i + 2] == '\n') ? 2 : 1;
				continue;
			}
			int hi = i + 2 < encoded.length ? Character.digit(encoded[i + 1], 16) : -1;
			int lo = hi < 0 ? -1 : Character.digit(encoded[i + 2], 16);
			if (lo >= 0) {
				out.write(hi << 4 | lo);
				i += 2;
			} else if ((decodeOptions & 1) != 0) {
				out.write(b);
			} else {
				throw new CodecException(303, "Invalid quoted-printable escape at offset " + i);
			}
		}
		return out.toByteArray();
	}
}
