/*
 * Models one HTTP cookie. parse reads a header through CookieParser: the first pair gives the name
 * and value, and expires, domain, path and secure are looked up across all pairs. Cookies built by
 * parse have serverSide false, and those built by the public constructors have it true. Two
 * cookies are equal when their name, domain and path match.
 */
package LorbeRo;

import java.util.Vector;

public class Cookie2 extends BaseCookie
{
	private String domain;
	private String expires;
	private String name;
	private String path;
	private boolean secure;
	private String value;
	private boolean serverSide;

	/**
	 * Returns null when the header yields no pairs; otherwise missing attributes take whatever
	 * findValue and hasFlag return.
	 */
	public static Cookie2 parse(String header)
	{
		Vector cookies = CookieParser.parse(header);
		if (cookies.size() > 0)
		{
			CookieParser cookie = (CookieParser) cookies.elementAt(0);
			String name = cookie.getName();
			String value = cookie.getValue();
			String expires = CookieParser.findValue(cookies, "expires");
			String domain = CookieParser.findValue(cookies, "domain");
			String path = CookieParser.findValue(cookies, "path");
			boolean secure = CookieParser.hasFlag(cookies, "secure");
			return new Cookie2(name, value, expires, domain, path, secure, false);
		}
		return null;
	}

	public Cookie2()
	{
		// Every text field starts as an empty string rather than null.
		this("", "", "", "", "", false, true);
	}

	public Cookie2(String name, String value)
	{
		this(name, value, "", "", "", false, true);
	}

	public Cookie2(String name, String value, String expires, String domain, String path, boolean secure, boolean serverSide)
	{
		this.name = name;
		this.value = value;
		this.expires = expires;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
		this.serverSide = serverSide;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String getExpires()
	{
		return expires;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getPath()
	{
		return path;
	}

	public boolean isSecure()
	{
		return secure;
	}

	public void setName(String s)
	{
		name = s;
	}

	public void setValue(String s)
	{
		value = s;
	}

	public boolean isServerSide()
	{
		return serverSide;
	}

	@Override
	public boolean equals(Object obj)
	{
		// A String argument is matched on the name alone, so cookie.equals("sid") can be true
		// while "sid".equals(cookie) is false.
		if ((obj instanceof String))
			return name.equals(obj);
		if ((obj instanceof Cookie2))
		{
			Cookie2 cookie = (Cookie2) obj;
			// Value, expires and secure play no part in equality.
			return (name.equals(cookie.name)) && (domain.equals(cookie.domain)) && (path.equals(cookie.path));
		}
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
		return name + "=" + value;
	}

	@Override
	public Object clone()
			throws CloneNotSupportedException
	{
		return super.clone();
	}
}
