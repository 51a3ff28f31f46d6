/*
 * Stand-in for the XG push SDK's configuration: keeps the access id and key, and the device token
 * that registerPush makes (kept in the "tpush" preferences so it survives restarts). The address
 * of the stand-in push service comes from the system property "tpush.server"
 * (e.g. http://127.0.0.1:8080/xg/).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class XGPushConfig {
	static long accessId;
	static String accessKey;

	public static void setAccessId(Context context, long id) {
		accessId = id;
	}

	public static void setAccessKey(Context context, String key) {
		accessKey = key;
	}

	/** The device token, or "" until registerPush has made one. */
	public static String getToken(Context context) {
		return prefs(context).getString("token", "");
	}

	static String obtainToken(Context context) {
		String token = getToken(context);
		if (token.isEmpty()) {
			byte[] b = new byte[20];
			new SecureRandom().nextBytes(b);
			StringBuilder s = new StringBuilder();
			for (byte x : b) {
				s.append(String.format("%02x", x & 0xff));
			}
			token = s.toString();
			prefs(context).edit().putString("token", token).commit();
		}
		return token;
	}

	static String server() {
		String s = System.getProperty("tpush.server", "");
		return s.isEmpty() || s.endsWith("/") ? s : s + "/";
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("tpush", Context.MODE_PRIVATE);
	}
}
