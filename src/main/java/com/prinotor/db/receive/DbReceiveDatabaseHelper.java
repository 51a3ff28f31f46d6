/*
 * Opens the package-receive SQLite database through SQLiteOpenHelper. On first open it creates the
 * single package table from the names in ConstatntDbReceive. When the stored version differs from
 * VERSION, it drops that table and creates it again, so every stored row is discarded.
 * DbReceiveManager uses the one-argument constructor.
 */
package com.prinotor.db.receive;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbReceiveDatabaseHelper extends SQLiteOpenHelper {
	// 收货包裹 数据库版本号
	private static final int VERSION = 1;

	public DbReceiveDatabaseHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		// 收货包裹 数据库名称
		super(context, ConstatntDbReceive.DB_NAME, null, VERSION);
	}

	// 构造方法
	public DbReceiveDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// Lets a caller pick another file name, cursor factory and version, but onCreate and
		// onUpgrade still build the same fixed table.
		super(context, name, factory, version);
	}

	// 数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + ConstatntDbReceive.PACKAGE_TABLE_NAME
				+ " (" + ConstatntDbReceive.ID_
				+ " integer primary key autoincrement, "
				+ ConstatntDbReceive.ZMID + " TEXT, "
				+ ConstatntDbReceive.ORDERID + " TEXT, "
				+ ConstatntDbReceive.STATE + " TEXT, "
				+ ConstatntDbReceive.RECEIVESTATE + " TEXT, "
				+ ConstatntDbReceive.EXPASSNAME + " TEXT, "
				+ ConstatntDbReceive.COMPANYID + " TEXT, "
				+ ConstatntDbReceive.LIST + " TEXT, "
				+ ConstatntDbReceive.EXPRESSNUMBER + " TEXT, "
				+ ConstatntDbReceive.UPDATETIME + " TEXT, "
				+ ConstatntDbReceive.UPDATESTATUS + " TEXT, "
				+ ConstatntDbReceive.FTIME + " TEXT, "
				+ ConstatntDbReceive.CONTEXT + " TEXT, "
				+ ConstatntDbReceive.REMARKS + " TEXT, "
				+ ConstatntDbReceive.CONCERNEDPEOPLENAME + " TEXT, "
				+ ConstatntDbReceive.CONCERNEDPEOPLEPHONE + " TEXT, "
				+ ConstatntDbReceive.SHIPPERID + " TEXT);");
		// Writes VERSION into the database header inside onCreate, so a later open with a
		// different VERSION leads to onUpgrade.
		db.setVersion(VERSION);
	}

	// 如果VERSION值被改变,系统发现现有数据库版本不同,即会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// The drop must come first because the create statement has no IF NOT EXISTS and would
		// fail on an existing table.
		db.execSQL("DROP TABLE IF EXISTS "
				+ ConstatntDbReceive.PACKAGE_TABLE_NAME);
		onCreate(db);
	}

	// 数据库打开时被调用
	@Override
	public void onOpen(SQLiteDatabase db) {
		// Adds nothing to the base behaviour.
		super.onOpen(db);
	}
}
