package com.prinotor.contact.util;

import com.prinotor.contact.model.HContact;

import java.io.UnsupportedEncodingException;

/**
 * Fills the index letter and the spelling key of an address-book entry from its name.
 * <p>
 * Chinese characters of the first GB2312 level are stored in that code page in pinyin order, so
 * a character's code tells its pinyin initial. The key written to {@code pinyin} is the name with
 * every such character replaced by its upper-case initial (e.g. "张三" gives "ZS", "Li Lei" gives
 * "LILEI"); it orders the A-Z list and lets a search by initials match. Characters that have no
 * known initial are kept as they are.
 */
public class SortUtil {

	/** First GB2312 code of each initial, in the order of LETTERS. */
	private static final int[] BOUNDS = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
			49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481 };
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	/** First code after the pinyin-ordered level of GB2312. */
	private static final int END = 55290;

	/**
	 * Sets {@code pinyin} to the spelling key of the name and {@code sortLetters} to its first
	 * letter ("A"-"Z"), or "#" when the name does not start with a letter.
	 */
	public static void setSortLetter(HContact contact) {
		String name = contact.getAdress_name().replace(" ", "");
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			key.append(initial(name.charAt(i)));
		}
		String pinyin = key.toString();
		contact.setPinyin(pinyin);
		String first = pinyin.length() > 0 ? pinyin.substring(0, 1) : "";
		contact.setSortLetters(first.matches("[A-Z]") ? first : "#");
	}

	private static String initial(char c) {
		if (c < 128) {
			return String.valueOf(Character.toUpperCase(c));
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
				if (code >= BOUNDS[0] && code < END) {
					for (int i = BOUNDS.length - 1; i >= 0; i--) {
						if (code >= BOUNDS[i]) {
							return String.valueOf(LETTERS.charAt(i));
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return String.valueOf(c);
	}
}
