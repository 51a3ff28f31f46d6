package com.prinotor.db;

import android.content.Context;

/**
 * Process-wide owner of the one DatabaseHelper (zame.db). PackageDBHelper closes the database
 * after its writes; getWritableDatabase() on this same helper opens it again.
 */
public class DBManager {

	private static DBManager instance;
	private DatabaseHelper mHelper;

	private DBManager(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	public DatabaseHelper GetDBHelper() {
		return mHelper;
	}
}
