/*
 * Exposes one static name table as a ServiceRegistry whose lookups return the entry, or null.
 */
package LorbeRo;

import java.util.Hashtable;

public class ServiceFactory {
	private static final Hashtable<String, Object> services = new Hashtable<String, Object>();
	private static final ServiceRegistry defaultRegistry = services::get;

	public static ServiceRegistry getDefault() {
		return defaultRegistry;
	}
}
