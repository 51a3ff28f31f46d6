package com.prinotor.util;

import org.json.JSONObject;

/**
 * Reads single values out of a JSON reply.
 */
public class GsonUtils {

	/**
	 * The top-level value of key as text (a number 200 gives "200"); "" when the key is missing
	 * or the text is not a JSON object.
	 */
	public static String code(String json, String key) {
		try {
			return new JSONObject(json).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}
}
