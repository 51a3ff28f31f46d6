package com.prinotor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives the app's private preferences file, the same one SharedPreferencesUtils reads and writes.
 */
public class ShareInstance {
	private static ShareInstance instance;
	private Context context;

	private ShareInstance() {
	}

	public static synchronized ShareInstance getInstance(Context context) {
		if (instance == null) {
			instance = new ShareInstance();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public SharedPreferences getSp() {
		return context.getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
	}
}
