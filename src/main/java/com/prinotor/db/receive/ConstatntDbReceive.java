/*
 * Holds the database file name, the table name and the column names that DbReceiveDatabaseHelper
 * uses to build the table and DbReceiveManager uses to write and read rows, so each name is
 * defined in one place. Every column except id_ is stored as TEXT.
 */
package com.prinotor.db.receive;

/**
 * 数据库常量
 */
public class ConstatntDbReceive {
	// 数据库 名称
	public static final String DB_NAME = "zame.receive.db";
	// 数据 表名称
	public static final String PACKAGE_TABLE_NAME = "packagereceive";
	// ID
	public static final String ID_ = "id_";
	/**
	 * Column filled from getZmid on insert; getAllPackage reads it back, while getFinishPackage
	 * skips it and UpdataPackage never rewrites it.
	 */
	public static final String ZMID = "zmid";
	// 运单号
	public static final String ORDERID = "orderId";
	// 运单状态
	public static final String STATE = "state";

	// 收货状态
	public static final String RECEIVESTATE = "receiveState";
	// 快递名称
	public static final String EXPASSNAME = "expassName";
	// 快递code码
	public static final String COMPANYID = "companyId";
	// 包裹物流信息、、json
	public static final String LIST = "list";
	// 快递商快递单号
	public static final String EXPRESSNUMBER = "expressNumber";
	// 更新订单时间
	public static final String UPDATETIME = "updatetime";
	// 订单更新状态
	public static final String UPDATESTATUS = "UpdateStatus";
	// 快递商提供的订单最新时间
	public static final String FTIME = "ftime";
	// 快递信息
	public static final String CONTEXT = "context";
	// 备注
	public static final String REMARKS = "Remarks";
	// 收货人姓名
	public static final String CONCERNEDPEOPLENAME = "ConcernedPeopleName";
	// 收货人电话
	public static final String CONCERNEDPEOPLEPHONE = "ConcernedPeoplePhone";
	// 发货人id
	public static final String SHIPPERID = "shipperId";

}
