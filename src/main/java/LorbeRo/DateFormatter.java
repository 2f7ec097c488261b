package LorbeRo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Parses ISO-style date-times ("yyyy-MM-dd", with optional "THH:mm:ss[.SSS]" and "Z"). */
public class DateFormatter {
	private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	public static DateTimeWrapper parseDate(String value, boolean utc, boolean strict) throws ParseException {
		String v = value.endsWith("Z") ? value.substring(0, value.length() - 1) : value;
		for (String p : PATTERNS) {
			SimpleDateFormat f = new SimpleDateFormat(p);
			f.setLenient(!strict);
			if (utc) f.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				Date d = f.parse(v);
				return new DateTimeWrapper(d, utc);
			} catch (ParseException e) {
				// next pattern
			}
		}
		throw new ParseException("Unrecognized date: " + value, 0);
	}
}
