package LorbeRo;

import java.text.SimpleDateFormat;
import java.util.Date;

class DateFormatter {
	private final Date date;

	public DateFormatter(Date date) {
		this.date = date;
	}

	public String format(String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
