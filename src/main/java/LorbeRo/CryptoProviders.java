package LorbeRo;

import java.security.Provider;
import java.security.Security;

/**
 * The process-wide JCA provider choice and FIPS flag.
 */
class CryptoProviders {
	private static Provider provider;
	private static boolean fipsMode;

	static void setFipsMode(boolean fips) {
		fipsMode = fips;
	}

	/** The chosen provider, else the most preferred installed one. */
	static Provider getProvider() {
		return provider != null ? provider : Security.getProviders()[0];
	}

	/** Takes a Provider or the name of an installed provider. */
	static void setProvider(Object value) {
		if (value instanceof Provider) {
			provider = (Provider) value;
			return;
		}
		Provider found = Security.getProvider(String.valueOf(value));
		if (found == null) {
			throw new CompressionException(202, "Unknown crypto provider \"" + value + "\".");
		}
		provider = found;
	}
}
