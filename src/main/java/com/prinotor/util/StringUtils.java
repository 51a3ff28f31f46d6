package com.prinotor.util;

import java.util.regex.Pattern;

/**
 * Text checks: emptiness and mainland China phone numbers.
 */
public class StringUtils {
	/** A complete mobile number: 11 digits starting with 13-19. */
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	/** Text that can still grow into a mobile number (the empty text included). */
	private static final Pattern MOBILE_PREFIX = Pattern.compile("(1([3-9]\\d{0,9})?)?");
	/** A landline: optional area code 0xx or 0xxx (with an optional "-"), then 7 or 8 digits. */
	private static final Pattern LANDLINE = Pattern.compile("(0\\d{2,3}-?)?[2-9]\\d{6,7}");

	/** True for null or for text that is blank after trimming. */
	public static boolean empty(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}

	public static boolean isTelephone(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	public static boolean isValidPhonePrefix(String phone) {
		return phone != null && MOBILE_PREFIX.matcher(phone).matches();
	}

	/** A number that can be dialled: a mobile number or a landline. */
	public static boolean isDialPhone(String phone) {
		return phone != null && (MOBILE.matcher(phone).matches() || LANDLINE.matcher(phone).matches());
	}
}
