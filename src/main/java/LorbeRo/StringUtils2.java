package LorbeRo;

/**
 * String helpers.
 */
public class StringUtils2
{
	/**
	 * True when both are equal ignoring case; null matches nothing.
	 */
	public static boolean matches(String a, String b)
	{
		return a != null && a.equalsIgnoreCase(b);
	}
}
