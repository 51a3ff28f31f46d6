package com.prinotor.model;

import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar date and time held as separate numbers (month 1-12). toString() gives
 * "yyyy-MM-dd HH:mm:ss", zero-padded.
 */
public class DateDataBean {
	private long year;
	private long month;
	private long day;
	private long hour;
	private long min;
	private long s;

	public DateDataBean() {
	}

	/**
	 * Reads "yyyyMMddHHmmss" or "yyyy-MM-dd HH:mm:ss" (only the digits count; seconds may be
	 * missing). Text with fewer than 12 digits gives the current time.
	 */
	public DateDataBean(String text) {
		String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
		if (digits.length() < 12) {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			min = c.get(Calendar.MINUTE);
			s = c.get(Calendar.SECOND);
			return;
		}
		year = Long.parseLong(digits.substring(0, 4));
		month = Long.parseLong(digits.substring(4, 6));
		day = Long.parseLong(digits.substring(6, 8));
		hour = Long.parseLong(digits.substring(8, 10));
		min = Long.parseLong(digits.substring(10, 12));
		s = digits.length() >= 14 ? Long.parseLong(digits.substring(12, 14)) : 0;
	}

	/** Same day, hour and minute; seconds are ignored. */
	public static boolean isSame(DateDataBean a, DateDataBean b) {
		return a.year == b.year && a.month == b.month && a.day == b.day && a.hour == b.hour
				&& a.min == b.min;
	}

	public long getYear() {
		return year;
	}

	public void setYear(long year) {
		this.year = year;
	}

	public long getMonth() {
		return month;
	}

	public void setMonth(long month) {
		this.month = month;
	}

	public long getDay() {
		return day;
	}

	public void setDay(long day) {
		this.day = day;
	}

	public long getHour() {
		return hour;
	}

	public void setHour(long hour) {
		this.hour = hour;
	}

	public long getMin() {
		return min;
	}

	public void setMin(long min) {
		this.min = min;
	}

	public long getS() {
		return s;
	}

	public void setS(long s) {
		this.s = s;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, min, s);
	}
}
