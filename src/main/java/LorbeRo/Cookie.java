/*
 * Holds one cookie's name, value, expiry, domain, path, secure flag and session flag. parse builds
 * a cookie from a header string, and the constructors build one directly.
 */
package LorbeRo;

import java.util.Vector;

public class Cookie extends BaseCookie
{
	private String name;
	private String value;
	private String expires;
	private String domain;
	private String path;
	private boolean secure;
	private boolean session;
	
	/**
	 * The first element CookieParser returns gives the cookie's name and value. Expires, domain
	 * and path are looked up by attribute name, and secure is read as a flag. A parsed cookie is
	 * never a session cookie. Returns null when the string yields no elements.
	 */
	public static Cookie parse(String str)
	{
		Vector cookies = CookieParser.parse(str);

		if(cookies.size() > 0)
		{
			CookieParser parser = (CookieParser) cookies.elementAt(0);
			
			String name = parser.getName();
			String value = parser.getValue();
			String expires = CookieParser.findValue(cookies, "expires");
			String domain = CookieParser.findValue(cookies, "domain");
			String path = CookieParser.findValue(cookies, "path");
			boolean secure = CookieParser.hasFlag(cookies, "secure");
			
			return new Cookie(name, value, expires, domain, path, secure, false);
		}
		else 
			return null;
	}
	
	/**
	 * An empty cookie has empty strings for every text field and counts as a session cookie.
	 */
	public Cookie()
	{
		this("", "", "", "", "", false, true);
	}

	/**
	 * Only the name and value are set; the other text fields are empty, secure is false and
	 * session is true.
	 */
	public Cookie(String name, String value)
	{
		this(name, value, "", "", "", false, true);
	}
	
	public Cookie(String name, String value, String expires, String domain, String path, 
				  boolean secure, boolean session)
	{
		this.name = name;
		this.value = value;
		this.expires = expires;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
		this.session = session;

	}

    public String getName() { return this.name; }
    public String getValue() { return this.value; }
    public String getExpires() { return this.expires; }
    public String getDomain() { return this.domain; }
    public String getPath() { return this.path; }
    public boolean isSecure() { return this.secure; }

    public void setName(String name) { this.name = name; }
    public void setValue(String value) { this.value = value; }
    public boolean isSession() {return this.session; }

	/**
	 * A String equals a cookie when it matches the cookie's name. Two cookies are equal when their
	 * name, domain and path match, so cookies that differ only in value or expiry are equal. Any
	 * other type falls back to the parent's equals.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof String)
			return name.equals(obj);
		
		else if (obj instanceof Cookie)
		{
			Cookie c = (Cookie) obj;
			
			return (name.equals(c.name) && domain.equals(c.domain) && path.equals(c.path));
		}
		
		else
			return super.equals(obj);
	}
	
	@Override
	public int hashCode()
	{
		// Equal cookies share their name, as does the name String they equal.
		return name.hashCode();
	}
	
	@Override
	public String toString()
	{
		// Gives name=value only, with no attributes, for example "id=42".
		return name + "=" + value;	
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
