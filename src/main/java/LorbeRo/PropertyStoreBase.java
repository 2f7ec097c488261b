package LorbeRo;

import java.util.Vector;

/** A record whose values are read and written through a store, under the scope name scripts use. */
abstract class PropertyStoreBase extends Record {
	String scope;

	/** The same store with its names limited to those matching filter. */
	public abstract Record withFilter(String filter, boolean isXml);

	public abstract String getHeader(String name, boolean required);

	public abstract Vector getHeaderNames(String pattern, boolean required);

	public abstract void setHeader(String name, String value);
}
