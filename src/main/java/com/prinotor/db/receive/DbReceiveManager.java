/*
 * Stores and reads tracked packages in the package table through one shared DbReceiveManager,
 * which can only be obtained from getInstance, where the DbReceiveDatabaseHelper is built once.
 * DoAddPackage inserts a ServiceOrderTrack and UpdataPackage rewrites the rows that have the same
 * orderId. Both derive receiveState from state and look up the courier name in parallel code and
 * name lists held by ZMApplication. getAllPackage and getFinishPackage map rows back into
 * ServiceOrderTrack objects. getFinishPackage also filters on receiveState and sorts on ftime, a
 * column that only UpdataPackage fills, taking it from the first entry of the list JSON.
 */
package com.prinotor.db.receive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.model.ServiceOrderContent;
import com.prinotor.model.ServiceOrderTrack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已收包裹数据库管理
 * 
 * */
public class DbReceiveManager {
	private static Context mContext;

	/**
	 * Shared by all callers; created once in getInstance and never replaced.
	 */
	private static DbReceiveDatabaseHelper mHelper;
	private static DbReceiveManager instance;

	/**
	 * The helper is bound to the context from the first call; later calls only replace mContext.
	 */
	public static DbReceiveManager getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new DbReceiveManager();
			mHelper = new DbReceiveDatabaseHelper(mContext);
		}

		return instance;
	}

	// 单例模式
	private DbReceiveManager() {

	}

	/**
	 * 添加包裹
	 * 
	 * @param serviceOder
	 * 
	 * */
	public long DoAddPackage(ServiceOrderTrack serviceOder) {
		// 实例化常用并且赋值
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// 判断运货状态
		String state = serviceOder.getState();
		// States "3" and "4" give receiveState "1" and any other state gives "0". For example, "4"
		// yields "1" and "2" yields "0". A null state throws here.
		String receiveState = "0";
		if (state.equals("4") || state.equals("3")) {
			receiveState = "1";
		} else {
			receiveState = "0";
		}

		// 获取快递名字
		ZMApplication zmappcx = ZMApplication.getInstance();
		String Companyid = serviceOder.getCompanyId();

		// Kept when the code list is null or no code equals Companyid.
		String ExpassName = "zaimekuaidi";
		List<String> ZmexpressBrandcode = zmappcx.getZmExpressBrandCode();
		if (ZmexpressBrandcode != null) {
			int n = ZmexpressBrandcode.size();
			for (int i = 0; i < n; i++) {
				// Relies on getExpressBrandName being index-aligned with the code list: if
				// Companyid equals the code at index 2, the name at index 2 is used. Companyid
				// must not be null.
				if (Companyid.equals(ZmexpressBrandcode.get(i))) {
					ExpassName = zmappcx.getExpressBrandName().get(i);
					break;
				}
			}
		}

		ContentValues values = new ContentValues();
		values.put(ConstatntDbReceive.ZMID, serviceOder.getZmid());
		values.put(ConstatntDbReceive.ORDERID, serviceOder.getOrderId());
		values.put(ConstatntDbReceive.STATE, serviceOder.getState());

		values.put(ConstatntDbReceive.RECEIVESTATE, receiveState);
		values.put(ConstatntDbReceive.EXPASSNAME, ExpassName);
		values.put(ConstatntDbReceive.COMPANYID, Companyid);

		values.put(ConstatntDbReceive.LIST, serviceOder.getList());
		values.put(ConstatntDbReceive.EXPRESSNUMBER,
				serviceOder.getExpressNumber());

		values.put(ConstatntDbReceive.UPDATETIME, serviceOder.getUpdatetime());
		values.put(ConstatntDbReceive.UPDATESTATUS,
				serviceOder.getUpdateStatus());
		// New rows start with empty ftime and context, so they sort last in getFinishPackage's
		// descending order until UpdataPackage fills them. Remarks, the two concerned-people
		// columns and shipperId are not written and stay null.
		values.put(ConstatntDbReceive.FTIME, "");
		values.put(ConstatntDbReceive.CONTEXT, "");

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long rowId = db.insert(ConstatntDbReceive.PACKAGE_TABLE_NAME, null,
				values);
		// The next call reopens the database through the helper.
		db.close();
		return rowId;
	}

	/**
	 * Returns every row with no ORDER BY, so the order is whatever SQLite yields. An empty table
	 * gives an empty list.
	 */
	public List<ServiceOrderTrack> getAllPackage() {
		List<ServiceOrderTrack> packages = new ArrayList<ServiceOrderTrack>();
		// 实例化常用并且赋值
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String sql = "select * from "
				+ ConstatntDbReceive.PACKAGE_TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, new String[] {});

		// getColumnIndex is looked up again for each row, and the names must match the columns
		// created in DbReceiveDatabaseHelper.
		while (cursor.moveToNext()) {
			ServiceOrderTrack serviceOrder = new ServiceOrderTrack();
			String Zmid1 = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.ZMID));
			String orderId1 = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.ORDERID));
			String state = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.STATE));

			String expassName = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.EXPASSNAME));
			String companyId = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.COMPANYID));
			String list = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.LIST));

			String expressNumber = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.EXPRESSNUMBER));
			String updatetime = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.UPDATETIME));

			String ftime = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.FTIME));
			String context = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.CONTEXT));
			String dbReceive_Remarks = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.REMARKS));
			String dbReceive_ConcernedPeopleName = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.CONCERNEDPEOPLENAME));

			String dbReceive_ConcernedPeoplePhone = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.CONCERNEDPEOPLEPHONE));
			// receiveState and shipperId are not copied into the returned objects.
			String updateStatus = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.UPDATESTATUS));

			serviceOrder.setZmid(Zmid1);
			serviceOrder.setOrderId(orderId1);
			serviceOrder.setState(state);

			serviceOrder.setExpassName(expassName);
			serviceOrder.setCompanyId(companyId);

			serviceOrder.setList(list);
			serviceOrder.setExpressNumber(expressNumber);

			serviceOrder.setUpdatetime(updatetime);
			serviceOrder.setUpdateStatus(updateStatus);

			serviceOrder.setFtime(ftime);
			serviceOrder.setContext(context);
			serviceOrder.setRemarks(dbReceive_Remarks);
			serviceOrder.setConcernedPeopleName(dbReceive_ConcernedPeopleName);
			serviceOrder.setConcernedPeoplePhone(dbReceive_ConcernedPeoplePhone);

			packages.add(serviceOrder);
		}
		cursor.close();
		return packages;
	}

	/**
	 * isFinish true selects rows with receiveState "1" (state 3 or 4), and false selects "0".
	 */
	public List<ServiceOrderTrack> getFinishPackage(boolean isFinish) {
		List<ServiceOrderTrack> packages = new ArrayList<ServiceOrderTrack>();
		// 实例化常用并且赋值
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String finish = "0";
		if (isFinish) {
			finish = "1";
		}
		// finish is only ever "0" or "1" and is concatenated as a bare number. SQLite applies the
		// column's TEXT affinity to the literal, so the stored "1" matches 1. Sorting on the text
		// ftime puts the empty strings from DoAddPackage after every filled value.
		String sql = "select * from "
				+ ConstatntDbReceive.PACKAGE_TABLE_NAME + " where "
				+ ConstatntDbReceive.RECEIVESTATE + "=" + finish + " order by "
				+ ConstatntDbReceive.FTIME + " desc";
		Cursor cursor = db.rawQuery(sql, new String[] {});

		while (cursor.moveToNext()) {
			ServiceOrderTrack serviceOrder = new ServiceOrderTrack();
			// Unlike getAllPackage, zmid is not read or set here.
			String orderId1 = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.ORDERID));
			String state = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.STATE));

			String expassName = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.EXPASSNAME));
			String companyId = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.COMPANYID));
			String list = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.LIST));

			String expressNumber = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.EXPRESSNUMBER));
			String updatetime = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.UPDATETIME));
			String updateStatus = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.UPDATESTATUS));
			String ftime = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.FTIME));
			String context = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.CONTEXT));
			String dbReceive_Remarks = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.REMARKS));
			String dbReceive_ConcernedPeopleName = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.CONCERNEDPEOPLENAME));

			String dbReceive_ConcernedPeoplePhone = cursor.getString(cursor
					.getColumnIndex(ConstatntDbReceive.CONCERNEDPEOPLEPHONE));

			serviceOrder.setOrderId(orderId1);
			serviceOrder.setState(state);

			serviceOrder.setExpassName(expassName);
			serviceOrder.setCompanyId(companyId);

			serviceOrder.setList(list);
			serviceOrder.setExpressNumber(expressNumber);

			serviceOrder.setUpdatetime(updatetime);
			serviceOrder.setUpdateStatus(updateStatus);

			serviceOrder.setFtime(ftime);
			serviceOrder.setContext(context);
			serviceOrder.setRemarks(dbReceive_Remarks);
			serviceOrder.setConcernedPeopleName(dbReceive_ConcernedPeopleName);
			serviceOrder.setConcernedPeoplePhone(dbReceive_ConcernedPeoplePhone);

			packages.add(serviceOrder);
		}
		cursor.close();
		return packages;
	}

	/**
	 * Every row whose orderId equals the track's orderId is rewritten. If none matches, nothing is
	 * inserted.
	 */
	public void UpdataPackage(ServiceOrderTrack serviceOder) {
		// 实例化常用并且赋值
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// 判断运货状态
		String state = serviceOder.getState();
		String receiveState = "0";
		if (state.equals("4") || state.equals("3")) {
			receiveState = "1";
		} else {
			receiveState = "0";
		}

		// 获取快递名字
		ZMApplication zmappcx = ZMApplication.getInstance();
		String Companyid = serviceOder.getCompanyId();

		String ExpassName = "zaimekuaidi";
		List<String> ZmexpressBrandcode = zmappcx.getZmExpressBrandCode();
		if (ZmexpressBrandcode != null) {
			int n = ZmexpressBrandcode.size();
			for (int i = 0; i < n; i++) {
				if (Companyid.equals(ZmexpressBrandcode.get(i))) {
					ExpassName = zmappcx.getExpressBrandName().get(i);
					break;
				}
			}
		}

		// Invalid list JSON is printed and the empty array is kept, so the update still runs with
		// empty ftime and context.
		JSONArray jsonlist = new JSONArray();
		try {
			jsonlist = new JSONArray(serviceOder.getList());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 取出包裹列表第一条数据
		JSONObject jsonorderContent = jsonlist.optJSONObject(0);
		if (jsonorderContent == null) {// 列表为空时按空记录处理
			jsonorderContent = new JSONObject();
		}
		ServiceOrderContent mServiceOrderContent = new ServiceOrderContent();

		// optString yields "" for any missing key.
		String id = jsonorderContent.optString("id");
		String orderId = jsonorderContent.optString("orderId");
		String time = jsonorderContent.optString("time");
		String location = jsonorderContent.optString("location");
		String context = jsonorderContent.optString("context");
		String ftime = jsonorderContent.optString("ftime");

		mServiceOrderContent.setId(id);
		mServiceOrderContent.setOrderId(orderId);
		mServiceOrderContent.setLocation(location);
		mServiceOrderContent.setContext(context);
		mServiceOrderContent.setFtime(ftime);
		mServiceOrderContent.setTime(time);

		ContentValues values = new ContentValues();

		// zmid and the remarks and people columns are left unchanged by this update.
		values.put(ConstatntDbReceive.ORDERID, serviceOder.getOrderId());
		values.put(ConstatntDbReceive.STATE, serviceOder.getState());

		values.put(ConstatntDbReceive.RECEIVESTATE, receiveState);
		values.put(ConstatntDbReceive.EXPASSNAME, ExpassName);
		values.put(ConstatntDbReceive.COMPANYID, Companyid);
		values.put(ConstatntDbReceive.LIST, serviceOder.getList());

		values.put(ConstatntDbReceive.EXPRESSNUMBER,
				serviceOder.getExpressNumber());
		values.put(ConstatntDbReceive.UPDATETIME, serviceOder.getUpdatetime());
		// ftime and context come from the first list entry, so the first entry controls the
		// ordering in getFinishPackage.
		values.put(ConstatntDbReceive.FTIME, ftime);
		values.put(ConstatntDbReceive.CONTEXT, context);
		values.put(ConstatntDbReceive.UPDATESTATUS,
				serviceOder.getUpdateStatus());
		db.update(ConstatntDbReceive.PACKAGE_TABLE_NAME, values,
				ConstatntDbReceive.ORDERID + "=?",
				new String[] { serviceOder.getOrderId() + "" });
		db.close();
	}

	/**
	 * 删除所有包裹
	 * **/
	public void DeleteWhiteNumberDB() {
		// Deletes every row but keeps the table. Because the id column is AUTOINCREMENT, SQLite
		// keeps its sequence counter, and new rows continue after the largest id ever used.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String sql = "DELETE FROM  "
				+ ConstatntDbReceive.PACKAGE_TABLE_NAME;
		db.execSQL(sql);
	}
}
