/*
 * Serves as a base for codec components. It keeps charset settings in a MimeCodec, a lock object
 * guarding one pending error and warning, and process-wide switches for the security API and FIPS
 * mode. Configuration strings become a ConfigProperty that applyConfigProperty dispatches by name,
 * either returning the current value for a query or applying a new one.
 */
package LorbeRo;

import java.io.File;
import java.util.Locale;

public class TextCodecBase {
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];
	/**
	 * Filled in the static block below with CR (13) and LF (10), the same bytes used for the CRLF
	 * pairs.
	 */
	public static final byte[] CR_BYTE = new byte[1];
	public static final byte[] LF_BYTE = new byte[1];
	public static final byte[] CRLF_BYTES = new byte[2];
	public static final byte[] DOUBLE_CRLF_BYTES = new byte[4];
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
	public static final byte[] LINE_SEPARATOR_BYTES;
	public static final String FILE_SEPARATOR;
	/**
	 * Static, so a change made through any instance's config applies to every instance. The static
	 * block turns it off on a Dalvik VM.
	 */
	public static boolean usePlatformSecurityApi = true;
	public static boolean useFipsCompliantApi = false;
	public boolean flagD = false;
	protected MimeCodec settings = new MimeCodec(false);
	protected CompressionException pendingError = null;
	protected CompressionException pendingWarning = null;
	protected boolean initialized = false;
	protected Object syncLock = null;

	/**
	 * A null lock throws CompressionException 202. The initial charset mode comes from the default
	 * locale.
	 */
	protected TextCodecBase(Object lock) {
		setSyncLock(lock);
		setCharsetMode(detectCharsetMode());
	}

	/**
	 * onStateChanged gets true only on the first call. initialized is set in finally, so it
	 * becomes true even if the hook throws.
	 */
	public void markInitialized() {
		try {
			onStateChanged(!initialized);
		} finally {
			initialized = true;
		}
	}

	public void onStateChanged(boolean init) {
	}

	public Object getSyncLock() {
		return syncLock;
	}

	public void setSyncLock(Object locker) {
		if (locker == null) {
			throw new CompressionException(202, "Synchronization object cannot be null.");
		} else {
			syncLock = locker;
		}
	}

	protected int detectCharsetMode() {
		Locale locale = Locale.getDefault();
		// Only the exact locales ja_JP and ja give 1. en_US, or ja with another country, gives 0.
		return !locale.equals(Locale.JAPAN) && !locale.equals(Locale.JAPANESE) ? 0 : 1;
	}

	public void setTrace(boolean state) throws CompressionException {
	}

	public boolean isReadOnly() {
		return false;
	}

	public void setCharsetMode(int mode) {
		settings.setMode(mode);
	}

	public int getCharsetMode() {
		return settings.getMode();
	}

	public void setCharset(String charset) {
		settings.setCharset(charset);
	}

	public String getCharset() {
		return settings.getCharset();
	}

	/**
	 * Keeps the first error only. Later ones are ignored until null clears it or throwPending
	 * consumes it, and other exception types are wrapped.
	 */
	public void setError(Exception ex) {
		synchronized (syncLock) {
			if (ex == null) {
				pendingError = null;
			} else if (pendingError == null) {
				pendingError = ex instanceof CompressionException ? (CompressionException) ex : new CompressionException(ex);
			}

		}
	}

	protected CompressionException getError() {
		return pendingError;
	}

	/**
	 * Throws at most one pending exception per call, error before warning, and clears it in
	 * finally so it is not rethrown.
	 */
	protected void throwPending() throws CompressionException {
		synchronized (syncLock) {
			if (pendingError != null) {
				try {
					throw pendingError;
				} finally {
					pendingError = null;
				}
			}

			if (pendingWarning != null) {
				try {
					throw pendingWarning;
				} finally {
					pendingWarning = null;
				}
			}

		}
	}

	protected String applyConfigProperty(ConfigProperty data) throws CompressionException {
		if (data.hasName("UsePlatformSecurityAPI")) {
			if (data.isQuery()) {
				return "" + usePlatformSecurityApi;
			}

			usePlatformSecurityApi = data.getBoolean();
		} else if (data.hasName("UseManagedSecurityAPI")) {
			if (data.isQuery()) {
				return "" + !usePlatformSecurityApi;
			}

			usePlatformSecurityApi = !data.getBoolean();
		} else if (data.hasName("UseFIPSCompliantAPI")) {
			if (data.isQuery()) {
				return "" + useFipsCompliantApi;
			}

			useFipsCompliantApi = data.getBoolean();
			CryptoProviders.setFipsMode(useFipsCompliantApi);
		} else if (data.hasName("CryptoProvider")) {
			if (data.isQuery()) {
				return CryptoProviders.getProvider().getName();
			} else {
				CryptoProviders.setProvider(data.getRawValue());
			}
		} else if (data.hasName("charset") || data.hasName("encoding")) {
			if (data.isQuery()) {
				return getCharset();
			} else {
				setCharset(data.getValue());
			}
		} else {
			// Names other than those above and charsetmode throw code 202, and every successful
			// set returns an empty string.
			if (!data.hasName("charsetmode")) {
				throw new CompressionException(202, "Unknown config property name \"" + data.getName() + "\".");
			}

			if (data.isQuery()) {
				return "" + getCharsetMode();
			}

			setCharsetMode(data.getInt());
		}

		return "";
	}

	public String setConfigProperty(String nameAndValue) throws CompressionException {
		return applyConfigProperty(new ConfigProperty(nameAndValue));
	}

	public void reportError(CompressionException ex) {
		if (ex != null) {
			onMessage(ex.getCode(), ex.getMessage());
		} else {
			onMessage(0, "OK");
		}

	}

	public void onMessage(int code, String msg) {
	}

	public int stringLength(String text) {
		return text.length();
	}

	public int compareStrings(String s1, String s2) {
		return s1.compareTo(s2);
	}

	public int compareStringsIgnoreCase(String s1, String s2) {
		return s1.toLowerCase().compareTo(s2.toLowerCase());
	}

	/**
	 * Parses an optional sign and the digits after it, ignoring the rest. For "-12ab", startIndex
	 * moves to 1 and the digit scan stops at 3; stepping startIndex back to 0 restores the minus
	 * sign, giving -12. Input with no digits, such as "abc", or beyond int range makes parseInt
	 * throw, so the result is 0.
	 */
	public int parseLeadingInt(String str) {
		if (str != null && str.length() != 0) {
			int startIndex = 0;
			int endIndex = 0;
			if ('-' == str.charAt(0)) {
				++startIndex;
			} else if ('+' == str.charAt(0)) {
				++startIndex;
			}

			for (endIndex = startIndex; endIndex < str.length() && str.charAt(endIndex) >= 48 && str.charAt(endIndex) <= 57; ++endIndex) {
			}

			try {
				if ('-' == str.charAt(0)) {
					--startIndex;
				}

				String result = Base64Codec.substring(str, startIndex, endIndex);
				return Integer.parseInt(result);
			} catch (Exception ex) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	static {
		CR_BYTE[0] = 13;
		LF_BYTE[0] = 10;
		CRLF_BYTES[0] = 13;
		CRLF_BYTES[1] = 10;
		DOUBLE_CRLF_BYTES[0] = 13;
		DOUBLE_CRLF_BYTES[1] = 10;
		DOUBLE_CRLF_BYTES[2] = 13;
		DOUBLE_CRLF_BYTES[3] = 10;
		LINE_SEPARATOR_BYTES = Base64Codec.toBytes(LINE_SEPARATOR);
		FILE_SEPARATOR = File.separator;
		// On a Dalvik VM the platform security API is switched off by default.
		String vmName = System.getProperty("java.vm.name");
		if (vmName != null && vmName.equalsIgnoreCase("Dalvik")) {
			usePlatformSecurityApi = false;
		}

		useFipsCompliantApi = false;
	}
}
