/*
 * Formats today, seven days ago and one month ago as year-month-day strings, each computed from a
 * fresh Calendar in the default time zone.
 */
package com.selbevo.doctor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期 yyyy-MM-dd：今天，一周前，一个月前
 */
public class GetDayUtil {

	public static String getCurrentDay() {
		return format(Calendar.getInstance());
	}

	public static String getLastWeek() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -7);
		return format(c);
	}

	public static String getLastMonth() {
		Calendar c = Calendar.getInstance();
		// Subtracting a month clamps the day, so the 31st becomes the last day of a shorter month.
		c.add(Calendar.MONTH, -1);
		return format(c);
	}

	private static String format(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}
}
