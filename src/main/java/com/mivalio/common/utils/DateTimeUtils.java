package com.mivalio.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

	/**
	 * Milliseconds as a clock, "mm:ss", or "HH:mm:ss" from one hour on. A null time is 0.
	 */
	public static String formatMillSecondClock(Long millis) {
		long seconds = millis == null ? 0 : millis / 1000;
		long hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static String getDateTimeFromMillisecond(Long millisecond, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millisecond));
	}
}
