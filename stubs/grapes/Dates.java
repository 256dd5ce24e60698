/*
 * Stand-in for the grapes utility library (not served by any registry): the date and time
 * helpers that IxnoLiaSDF calls.
 */
package grapes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times in milliseconds, formatted and made readable.
 */
public class Dates {

	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static final long[] UNITS = { 86400000L, 3600000L, 60000L, 1000L, 1L };
	private static final String[] UNIT_NAMES = { "day", "hour", "minute", "second", "millisecond" };

	public static long getTimeMillis() {
		return System.currentTimeMillis();
	}

	public static String getDefaultTimezoneid() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * The time as yyyy-MM-dd HH:mm:ss in the default time zone.
	 */
	public static String parseString(long time) {
		return new SimpleDateFormat(DATE_TIME).format(new Date(time));
	}

	/**
	 * Milliseconds from digits, from yyyy-MM-dd HH:mm:ss or from yyyy-MM-dd; now for other text.
	 */
	public static long parseLong(String text) {
		String value = text == null ? "" : text.trim();
		if (value.matches("\\d+")) {
			return Long.parseLong(value);
		}
		for (String format : new String[] { DATE_TIME, "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(format).parse(value).getTime();
			} catch (ParseException e) {
				// next format
			}
		}
		return getTimeMillis();
	}

	/**
	 * A readable span such as "1 hour 5 minutes"; unless full, only its largest unit ("1 hour").
	 */
	public static String getUnitTime(long millis, boolean full) {
		StringBuilder builder = new StringBuilder();
		long rest = Math.abs(millis);
		for (int i = 0; i < UNITS.length; i++) {
			long count = rest / UNITS[i];
			rest %= UNITS[i];
			if (count > 0 || (i == UNITS.length - 1 && builder.length() == 0)) {
				builder.append(builder.length() > 0 ? " " : "").append(count).append(' ').append(UNIT_NAMES[i]);
				builder.append(count == 1 ? "" : "s");
				if (!full) {
					break;
				}
			}
		}
		return builder.toString();
	}

	/**
	 * The time in the format and time zone given (the default zone when none).
	 */
	public static String getDateTime(Long time, String format, String zone) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		if (Grapes.isNotEmpty(zone)) {
			dateFormat.setTimeZone(TimeZone.getTimeZone(zone));
		}
		return dateFormat.format(new Date(time == null ? getTimeMillis() : time));
	}

	/**
	 * How long ago the time was ("5 minutes ago"), between before and after.
	 */
	public static String getFriendTime(Long time, String before, String after, boolean full) {
		long span = getTimeMillis() - (time == null ? getTimeMillis() : time);
		return (before == null ? "" : before) + getUnitTime(span, full) + " ago" + (after == null ? "" : after);
	}
}
