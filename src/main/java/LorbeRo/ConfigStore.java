package LorbeRo;

import java.util.Hashtable;

/**
 * The provider's fixed settings (which optional steps a connection takes) and its cache of
 * compiled scripts. This provider sets only UseConnectionPooling and
 * UseOAuthForSchemaQuery: opening a connection runs
 * sys_connect, which keeps the connection properties on the session for the later scripts.
 * Every other setting reads as empty or off.
 */
public class ConfigStore {
	public static final ConfigStore settings = new ConfigStore();
	public static final ConfigStore instance = settings;
	public static final Hashtable<String, Object> scriptCache = new Hashtable<String, Object>();

	final Hashtable<String, String> values = new Hashtable<String, String>();
	{
		values.put("useconnectionpooling", "true");
		// the service's $metadata needs the OAuth token as much as its data
		values.put("useoauthforschemaquery", "true");
	}

	/** Never null: an unset setting is "". */
	public String getSetting(String name) {
		String v = values.get(name.toLowerCase());
		return v == null ? "" : v;
	}

	public String getString(String name, String defaultValue) {
		String v = values.get(name.toLowerCase());
		return v == null ? defaultValue : v;
	}

	public boolean getBooleanSetting(String name, boolean defaultValue) {
		return StringUtils.parseBoolean(values.get(name.toLowerCase()), defaultValue);
	}

	public boolean isSettingEnabled(String name) {
		return getBooleanSetting(name, false);
	}

	public boolean getBoolean(String name) {
		return isSettingEnabled(name);
	}

	public int getInt(String name) {
		String v = values.get(name.toLowerCase());
		return v == null ? 0 : Integer.parseInt(v);
	}
}
