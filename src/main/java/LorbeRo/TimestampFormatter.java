package LorbeRo;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Formats the current time with a SimpleDateFormat pattern. */
public class TimestampFormatter {
	public String format(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
