package com.prinotor.util;

import com.prinotor.model.DateDataBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and arithmetic.
 */
public class DateUtil {
	public static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_DAY = "yyyy-MM-dd";
	private static final String FORMAT_MINUTE = "yyyy-MM-dd HH:mm";

	/** The current time in the given format. */
	public static String getNow(String format) {
		return format(new Date(), format);
	}

	public static String format(Date date, String format) {
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	/** The date of the text in the given format, or null when it does not match. */
	public static Date parse(String text, String format) {
		try {
			return new SimpleDateFormat(format, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Splits "yyyy-MM-dd HH:mm:ss" text into a DateDataBean. */
	public static DateDataBean Str2DateData(String text) {
		return new DateDataBean(text);
	}

	public static Date addSecond(Date date, int seconds) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.SECOND, seconds);
		return c.getTime();
	}

	/** Whether the epoch-millisecond time falls on today's date. */
	public static boolean isToday(long millis) {
		return format(new Date(millis), FORMAT_DAY).equals(getNow(FORMAT_DAY));
	}

	/** Epoch milliseconds as "yyyy-MM-dd HH:mm". */
	public static String timeStampToDate(long millis) {
		return format(new Date(millis), FORMAT_MINUTE);
	}

	/**
	 * How long ago a "yyyy-MM-dd HH:mm:ss" time was: "刚刚" under a minute, "N分钟前" under an
	 * hour, "N小时前" under a day, else "yyyy-MM-dd HH:mm". Text in another form is returned as
	 * it is ("" for null).
	 */
	public static String getDatePoorString(String time) {
		if (time == null) {
			return "";
		}
		Date date = parse(time, FORMAT_LONG);
		if (date == null) {
			return time;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return format(date, FORMAT_MINUTE);
	}
}
