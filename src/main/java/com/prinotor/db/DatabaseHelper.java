/*
 * Opens the app's SQLite database, named zame.db by the single-argument constructor, and defines
 * its one package table with a row per shipment holding shipper, recipient, payment and status
 * columns. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when VERSION is higher
 * than the stored version.
 */
package com.prinotor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes existing installs run onUpgrade, which drops the package table and every
	 * stored row before recreating it.
	 */
	private final static int VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, "zame.db", null, VERSION);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	// 正常情况这个方法只会被调用一次
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except id and isReceived is stored as TEXT; id autoincrements, so larger
		// ids mean later inserts.
		db.execSQL("create table package (id integer primary key autoincrement, orderId TEXT, totalWeight TEXT, countOfObjects TEXT, longitude TEXT, latitude TEXT, shipperToken TEXT, shipperName TEXT, shipperPhone TEXT, shipperProvince TEXT, shipperCity TEXT, shipperDistrict TEXT, shipperAddress TEXT, shipperHouseNum TEXT, shipperPostalCode TEXT, recipientName TEXT, recipientPhone TEXT, recipientProvince TEXT, recipientCity TEXT, recipientDistrict TEXT, recipientAddress TEXT, recipientHousenum TEXT, recipientPostalCode TEXT, message TEXT, pay TEXT, company TEXT, sender TEXT, isReceived INTEGER, state TEXT, currentPlace TEXT, iconLocalurl TEXT,iconUrl TEXT,couponsId TEXT,couponsPrice TEXT,timeStamp TEXT);");
		db.setVersion(VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS package");
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);// 每次成功打开数据库后首先被执行
	}
}
