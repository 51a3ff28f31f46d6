package com.prinotor.contact.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinotor.contact.comm.Constant;

/**
 * Opens or creates zame.contact.db, which holds the address book table h_contact used by
 * WhiteNumberDao.
 */
public class WhiteNumberDBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "zame.contact.db";
	private static final int VERSION = 1;

	public WhiteNumberDBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order must stay as it is: getLastHContact reads "select *" by position.
		// is_default defaults to 0 because the readers call getString(10).equals(...) on it.
		db.execSQL("create table " + Constant.TABLE_H_CONTACT + " ("
				+ Constant.DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Constant.DB_NAME + " TEXT, "
				+ Constant.DB_NUMBER + " TEXT, "
				+ Constant.DB_ADRESS_ID + " TEXT, "
				+ Constant.DB_ADRESS_PROVINCE + " TEXT, "
				+ Constant.DB_ADRESS_CITY + " TEXT, "
				+ Constant.DB_ADRESS_DISTRICT + " TEXT, "
				+ Constant.DB_ADRESS_ADDRESS + " TEXT, "
				+ Constant.DB_ADRESS_AHOUSENUM + " TEXT, "
				+ Constant.DB_ADRESS_POSTCODE + " TEXT, "
				+ Constant.DB_IS_DEFAULT + " INTEGER NOT NULL DEFAULT 0, "
				+ Constant.DB_IS_SENDERRECEIVER + " TEXT, "
				+ Constant.DB_IS_UPDATETIME + " TEXT, "
				+ Constant.DB_IS_THIS + " TEXT, "
				+ Constant.DB_SORTLETTERS + " TEXT, "
				+ Constant.DB_PINYIN + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Constant.TABLE_H_CONTACT);
		onCreate(db);
	}
}
