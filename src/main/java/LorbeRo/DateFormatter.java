package LorbeRo;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time with an output format. Formats are .NET-style: one-letter standard
 * specifiers (d, D, f, F, g, G, r, R, s, t, T), "file" (Windows file time) or custom patterns
 * such as "yyyy-MM-dd HH:mm:ss.fff".
 */
public class DateFormatter {
	private static final String[] AUTO_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss[.SSS]", "yyyy-MM-dd[ HH:mm[:ss][.SSS]]",
			"M/d/yyyy[ h:mm[:ss] a]", "EEE, dd MMM yyyy HH:mm:ss 'GMT'" };
	private final LocalDateTime value;
	private String outputFormat = "G";

	public DateFormatter(int year, int month, int day, int hour, int minute, int second) {
		this(year, month, day, hour, minute, second, 0);
	}

	public DateFormatter(int year, int month, int day, int hour, int minute, int second, int millisecond) {
		this(LocalDateTime.of(year, month, day, hour, minute, second, millisecond * 1000000));
	}

	/**
	 * A .NET tick count (100 ns since 0001-01-01), read as UTC.
	 */
	public DateFormatter(long ticks) {
		this(LocalDateTime.of(1, 1, 1, 0, 0).plusSeconds(ticks / 10000000L).plusNanos(ticks % 10000000L * 100));
	}

	public DateFormatter(Date date) {
		this(LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault()));
	}

	/**
	 * The current date and time.
	 */
	public DateFormatter() {
		this(LocalDateTime.now());
	}

	private DateFormatter(LocalDateTime value) {
		this.value = value;
	}

	public static DateFormatter now() {
		return new DateFormatter(LocalDateTime.now());
	}

	public static DateFormatter getDefault() {
		return now();
	}

	public static DateFormatter create(String outputFormat, String inputFormat) {
		DateFormatter f = now();
		f.outputFormat = outputFormat;
		return f;
	}

	public static boolean isLeapYear(int year) {
		return Year.isLeap(year);
	}

	/**
	 * Reads s with the .NET-style input format, or with the common formats when there is none.
	 */
	public static DateFormatter parse(String s, String inputFormat) throws RsbException {
		String[] patterns = StringUtils.isEmpty(inputFormat) ? AUTO_FORMATS : new String[] { toJavaPattern(inputFormat) };
		for (String p : patterns) {
			try {
				TemporalAccessor t = DateTimeFormatter.ofPattern(p, Locale.US).parse(s.trim());
				LocalDate d = LocalDate.from(t);
				return new DateFormatter(t.isSupported(ChronoField.HOUR_OF_DAY) ? d.atTime(java.time.LocalTime.from(t)) : d.atStartOfDay());
			} catch (Exception e) {
			}
		}
		throw new RsbException("parseDate", "The date " + s + " is not in a recognized format.");
	}

	/**
	 * Reads s in the common formats, or as "/Date(ms)/" (milliseconds since 1970, UTC).
	 */
	public static DateFormatter parse(String s) throws RsbException {
		if (s.startsWith("/Date(") && s.endsWith(")/")) {
			try {
				long ms = Long.parseLong(s.substring(6, s.length() - 2));
				return new DateFormatter(LocalDateTime.ofEpochSecond(Math.floorDiv(ms, 1000L), (int) Math.floorMod(ms, 1000L) * 1000000, ZoneOffset.UTC));
			} catch (NumberFormatException e) {
				throw new RsbException("parseDate", "The date " + s + " is not in a recognized format.");
			}
		}
		return parse(s, null);
	}

	public String toString() {
		return format(outputFormat);
	}

	public String formatWith(DateFormatter formatter) {
		return format(formatter.outputFormat);
	}

	public String format(String format) {
		if (format.equals("file")) {
			long millis = value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			return Long.toString((millis + 11644473600000L) * 10000);
		}
		if (format.equalsIgnoreCase("r")) {
			return DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
					.format(value.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
		}
		String pattern;
		switch (format) {
		case "d": pattern = "M/d/yyyy"; break;
		case "D": pattern = "EEEE, MMMM d, yyyy"; break;
		case "f": pattern = "EEEE, MMMM d, yyyy h:mm a"; break;
		case "F": pattern = "EEEE, MMMM d, yyyy h:mm:ss a"; break;
		case "g": pattern = "M/d/yyyy h:mm a"; break;
		case "G": pattern = "M/d/yyyy h:mm:ss a"; break;
		case "s": pattern = "yyyy-MM-dd'T'HH:mm:ss"; break;
		case "t": pattern = "h:mm a"; break;
		case "T": pattern = "h:mm:ss a"; break;
		default: pattern = toJavaPattern(format);
		}
		return DateTimeFormatter.ofPattern(pattern, Locale.US).format(value.atOffset(ZoneOffset.UTC));
	}

	/**
	 * Turns a .NET custom pattern into a java.time one: ddd/dddd become day names, f the
	 * fraction, tt the AM/PM mark; other characters are kept as literals.
	 */
	private static String toJavaPattern(String format) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < format.length()) {
			char c = format.charAt(i);
			int n = 1;
			while (i + n < format.length() && format.charAt(i + n) == c) n++;
			String run = format.substring(i, i + n);
			if (c == '\'') {
				int end = format.indexOf('\'', i + 1);
				end = end < 0 ? format.length() - 1 : end;
				run = format.substring(i, end + 1);
				n = run.length();
				sb.append(run);
			} else if ("yMHhms".indexOf(c) >= 0) {
				sb.append(run);
			} else if (c == 'd') {
				sb.append(n <= 2 ? run : n == 3 ? "EEE" : "EEEE");
			} else if (c == 'f' || c == 'F') {
				sb.append("S".repeat(n));
			} else if (c == 't') {
				sb.append("a");
			} else if (c == 'z') {
				sb.append("XXX");
			} else {
				sb.append('\'').append(run.replace("'", "''")).append('\'');
			}
			i += n;
		}
		return sb.toString();
	}

	/**
	 * Reads a JDBC timestamp (yyyy-mm-dd hh:mm:ss[.f...]) or an ISO-style date-time; a trailing Z (UTC)
	 * is dropped, the time is kept as written.
	 */
	public static DateFormatter parseDate(String s, boolean utc, boolean strict) throws RsbException {
		try {
			return new DateFormatter(java.sql.Timestamp.valueOf(s).toLocalDateTime());
		} catch (IllegalArgumentException e) {
			return parse(utc && s.endsWith("Z") ? s.substring(0, s.length() - 1) : s, null);
		}
	}
}
