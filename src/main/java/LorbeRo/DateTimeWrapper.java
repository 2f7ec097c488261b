package LorbeRo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** A parsed date-time, formatted in UTC when it was given in UTC, else in local time. */
public class DateTimeWrapper {
	final Date date;
	final boolean utc;

	DateTimeWrapper(Date date, boolean utc) {
		this.date = date;
		this.utc = utc;
	}

	public String format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		if (utc) f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}
}
