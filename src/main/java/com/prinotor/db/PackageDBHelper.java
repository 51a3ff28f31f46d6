/*
 * Reads and writes package rows through one shared instance that gets its SQLiteOpenHelper from
 * DBManager, built on the application context. Saves go through addPackageInfo, which updates by
 * orderId when a row exists and inserts otherwise. Rows become PackageInfo objects through its
 * cursor constructor, except in the keyword search, which maps columns by hand. The insert and the
 * single-row update and delete methods close the database after writing, and the next
 * getWritableDatabase call opens it again.
 */
package com.prinotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.model.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 包裹相关的数据库操作类.
 */
public class PackageDBHelper {

	/**
	 * Created lazily by getInstance on first use; later calls return the same object.
	 */
	private static PackageDBHelper instance;
	private DBManager mDBMgr;

	public static PackageDBHelper getInstance() {
		if (instance == null) {
			instance = new PackageDBHelper();
		}
		return instance;
	}

	private PackageDBHelper() {
		mDBMgr = DBManager.getInstance(ZMApplication.getInstance());
	}

	/**
	 * A null orderId never counts as existing, so it always inserts a new row.
	 */
	public void addPackageInfo(PackageInfo packageInfo, Context context) {
		if (PackageExist(packageInfo.orderId)) {
			UpdatePackageInfo(packageInfo);
		} else {
			DoAddPackage(packageInfo, context);
		}

	}

	public List<PackageInfo> getAllPackage() {
		List<PackageInfo> packages = new ArrayList<PackageInfo>();
		SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();
		// Highest id first, so the most recently inserted package leads the list.
		Cursor cursor = db.rawQuery("select * from package order by id desc", new String[] {});

		while (cursor.moveToNext()) {
			PackageInfo info = new PackageInfo(cursor);
			packages.add(info);
		}
		return packages;
	}

	/**
	 * When the table has no rows, the empty PackageInfo made here is returned.
	 */
	public PackageInfo getLastPackage() {
		PackageInfo info = new PackageInfo();

		SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();

		Cursor cursor = db.rawQuery("select * from package", new String[] {});

		if (cursor.moveToLast()) {
			info = new PackageInfo(cursor);
		}

		return info;
	}

	public int UpdatePackage(PackageInfo packageInfo) {
		SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();

		ContentValues values = packageInfo.contentValues(false, false);

		// Rows are matched by timeStamp, not orderId. The + "" makes a string of the field, "null"
		// when it is null, and the count returned is 0 when no row matches.
		int ret = db.update("package", values, "timeStamp=?", new String[] { packageInfo.timeStamp + "" });
		db.close();

		return ret;
	}

	/**
	 * 送出化列表
	 * 
	 * @return
	 */
	public List<PackageInfo> getSentPackage() {
		List<PackageInfo> packages = new ArrayList<PackageInfo>();

		SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();
		// isReceived 0 marks sent packages; newest first by id.
		Cursor cursor = db.rawQuery("select * from package where isReceived=? order by id desc", new String[] { "0" });

		while (cursor.moveToNext()) {
			PackageInfo info = new PackageInfo(cursor);
			packages.add(info);
		}

		return packages;
	}

	/**
	 * 接收
	 * 
	 * @return
	 */
	public List<PackageInfo> getReceivedPackage() {
		List<PackageInfo> packages = new ArrayList<PackageInfo>();

		SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();
		// Unlike the other list queries, this one has no order by clause.
		Cursor cursor = db.rawQuery("select * from package where isReceived=? ", new String[] { "1" });

		while (cursor.moveToNext()) {
			PackageInfo info = new PackageInfo(cursor);
			packages.add(info);
		}

		return packages;
	}

	/**
	 * 插入新包裹
	 * 
	 * @param packageInfo
	 * @param context
	 * @return
	 */
	public long DoAddPackage(PackageInfo packageInfo, Context context) {

		SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();

		// The flags differ from the false, false that the update methods pass.
		ContentValues values = packageInfo.contentValues(true, true);

		// insert returns the new row id, or -1 on error.
		long ret = db.insert("package", null, values);
		db.close();
		return ret;
	}

	/**
	 * 查询包裹是否存在
	 * 
	 * @param orderId
	 * @return
	 */
	public boolean PackageExist(String orderId) {
		// A null id returns false without touching the database; otherwise any matching row, even
		// several, gives true.
		if (null != orderId) {
			SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from package where orderId=? ", new String[] { orderId });
			if (cursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 简单查询方法：查找符合关键字的包裹.
	 * 
	 * @param keyWord
	 * @return
	 */
	public List<PackageInfo> queryByKeyword(String keyWord) {
		// The keyword is placed inside single-quoted SQL literals, so each quote is doubled to
		// stay part of the text: O'Neil becomes O''Neil.
		String escapedKeyword = keyWord.replace("'", "''");
		List<PackageInfo> packages = new ArrayList<PackageInfo>();

		SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();

		// Matches the keyword anywhere in the recipient name or phone, the company, or the shipper
		// name or phone, newest id first. id and timeStamp are not selected, so those fields are
		// not set on the results.
		Cursor cursor = db
				.query("package", new String[] { "orderId", "totalWeight", "countOfObjects", "longitude", "latitude", "shipperToken", "shipperName", "shipperPhone", "shipperProvince", "shipperCity", "shipperDistrict",
						"shipperAddress", "shipperHouseNum", "shipperPostalCode", "recipientName", "recipientPhone", "recipientProvince", "recipientCity", "recipientDistrict", "recipientAddress", "recipientHousenum",
						"recipientPostalCode", "message", "pay", "company", "sender", "isReceived", "state", "currentPlace", "iconLocalurl", "iconUrl", "couponsPrice", "couponsId" },
						"recipientName like '%" + escapedKeyword + "%' or recipientPhone like '%" + escapedKeyword + "%' or company like '%"
								+ escapedKeyword + "%'  or shipperName like '%" + escapedKeyword + "%' or shipperPhone like '%" + escapedKeyword + "%'", null, null, null, "id desc");
		while (cursor.moveToNext()) {

			PackageInfo info = new PackageInfo();
			// Indexes follow the projection above, not the table's column order: couponsPrice is
			// 31 and couponsId 32 here, the reverse of the table.
			info.orderId = cursor.getString(0);
			info.totalWeight = cursor.getString(1);
			info.countOfObjects = cursor.getString(2);
			info.longitude = cursor.getString(3);
			info.latitude = cursor.getString(4);
			info.shipperToken = cursor.getString(5);

			info.shipperName = cursor.getString(6);
			info.shipperPhone = cursor.getString(7);
			info.shipperProvince = cursor.getString(8);
			info.shipperCity = cursor.getString(9);
			info.shipperDistrict = cursor.getString(10);
			info.shipperAddress = cursor.getString(11);
			info.shipperHousenum = cursor.getString(12);
			info.shipperPostalCode = cursor.getString(13);

			info.recipientName = cursor.getString(14);
			info.recipientPhone = cursor.getString(15);
			info.recipientProvince = cursor.getString(16);
			info.recipientCity = cursor.getString(17);
			info.recipientDistrict = cursor.getString(18);
			info.recipientAddress = cursor.getString(19);
			info.recipientHousenum = cursor.getString(20);
			info.recipientPostalCode = cursor.getString(21);
			info.message = cursor.getString(22);
			info.pay = cursor.getString(23);
			info.company = cursor.getString(24);
			info.sender = cursor.getString(25);

			// Any stored value other than 1 reads as not received.
			info.isReceived = cursor.getInt(26) == 1;
			info.state = cursor.getString(27);
			info.currentPlace = cursor.getString(28);
			info.iconlocalName = cursor.getString(29);
			info.iconUrl = cursor.getString(30);
			info.couponPrice = cursor.getString(31);
			info.couponId = cursor.getString(32);

			packages.add(info);
		}
		return packages;
	}

	/**
	 * 根据订单号获取包裹信息
	 * 
	 * @param orderId
	 * @return
	 */
	public PackageInfo getPackageInfo(String orderId) {
		// Stays an empty PackageInfo for a null or unknown orderId.
		PackageInfo info = new PackageInfo();
		if (null != orderId) {
			SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from package where orderId=? ", new String[] { orderId });
			if (cursor.getCount() > 0) {
				// If several rows share the orderId, the loop keeps the last one.
				while (cursor.moveToNext()) {
					info = new PackageInfo(cursor);
				}
			}
		}
		return info;
	}

	public int UpdatePackageInfo(PackageInfo packageInfo) {
		SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();

		ContentValues values = packageInfo.contentValues(false, false);

		// Updates every row with this orderId and returns how many changed; 0 means none existed.
		int ret = db.update("package", values, "orderId=?", new String[] { packageInfo.orderId });
		db.close();

		return ret;
	}

	/**
	 * 删除包裹记录
	 * 
	 * @param orderId
	 *            订单号码
	 * @return
	 */
	public int DeletePackageInfo(String orderId) {
		SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();
		// Returns the number of rows removed, 0 when orderId matches nothing.
		int ret = db.delete("package", "orderId=?", new String[] { orderId });
		db.close();

		return ret;
	}

	/**
	 * 清除所有包裹
	 */
	public void DelePackageAll() {
		// Removes every row but keeps the table. Because id uses AUTOINCREMENT, new ids continue
		// after the highest ever used instead of restarting at 1.
		SQLiteDatabase db = mDBMgr.GetDBHelper().getWritableDatabase();
		String sql = "DELETE FROM  package";
		db.execSQL(sql);
	}
}
