/*
 * Holds one parcel order, sent or received, as public fields and converts it between three forms:
 * a database row read through a Cursor, ContentValues for inserting or updating that row, and a
 * list of name/value pairs posted when an order is submitted. The Cursor constructor and
 * contentValues share the same column names, and several of those differ from the field names
 * (shipperHouseNum, iconLocalurl, couponsId, couponsPrice). formParams also reads the user's
 * shipper id, the app uid, a saved order id and a booking time window from the ZMApplication
 * singleton and shared preferences, so those must be set before it runs. saveToDB passes the
 * instance to the PackageDBHelper singleton.
 */
package com.prinotor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.prinotor.db.PackageDBHelper;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PackageInfo implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 unless the full constructor or a row's id column sets it; contentValues never
	 * writes it, so a row's id is never changed from here.
	 */
	public int recordId = -1;
	/* 订单状态 */
	public static final String	 STATE_NOT_PAYED = "-3";
	/**
	 * The state codes are strings, so compare them with equals, not ==; this class stores state as
	 * given and never checks it against these codes.
	 */
	public static final String   STATE_DONE = "-2";
	public static final String   STATE_SENDING = "-1";
	public static final String   STATE_PAUSE = "4";
	/**
	 * status, PicturePhotourl, expressNumber and updateStatus are set by neither constructor, and
	 * the table mapping and formParams never read or write them.
	 */
	public String PicturePhotourl;
	public String status;
	/**
	 * 如果false，则是寄件
	 */
	public boolean isReceived;
	// 订单信息
	public String orderId;// 订单ID
	/**
	 * Saved to and read back from the table as text; formParams ignores it and always sends 1000.
	 */
	public String totalWeight;// 总重量
	/**
	 * Only the table mapping carries pay; formParams does not send it.
	 */
	public String pay;// 预支付金额
	/**
	 * As with totalWeight, formParams sends a fixed 1 instead of this value.
	 */
	public String countOfObjects;// 物件数量
	public String longitude;// 经度
	public String latitude;// 纬度
	// 寄件人信息
	public String shipperToken;
	public String shipperName;// 寄件人姓名
	public String shipperPhone;// 寄件人电话
	public String shipperProvince;// 寄件人所在省
	public String shipperCity;// 寄件人所在市
	public String shipperDistrict;// 寄件人所在区
	public String shipperAddress;// 寄件详细地址
	/**
	 * Kept in the column shipperHouseNum, with a capital N, both when reading and when writing.
	 */
	public String shipperHousenum;
	public String shipperPostalCode;
	// 收件人信息
	public String recipientName;// 收件人姓名
	public String recipientPhone;// 收件人电话
	public String recipientProvince;// 收件人所在省
	public String recipientCity;// 收件人所在市
	public String recipientDistrict;// 收件人所在区
	public String recipientAddress;// 收件人详细地址
	public String recipientHousenum;// 收件人门牌号
	public String recipientPostalCode;
	// 取件人信息
	public String pickupProvince;// 取件人所在省
	/**
	 * The pickup fields are sent only by formParams; the table mapping neither reads nor writes
	 * them, so they are null on an instance built from a Cursor.
	 */
	public String pickupCity;// 取件人所在市
	public String pickupDistrict;// 取件人所在区
	public String pickupAddress;// 取件详细地址
	public String pickupHouseNum;
	public String pickupPostalCode;
	// 快递信息
	public String company;// 快递公司
	public String sender;// 寄件人

	public String expressNumber;// 快递单号

	public String message;// 备注信息

	public String state;// 快递状态

	public String updateStatus;
	public String currentPlace;// 当前地址
	/**
	 * Kept in the column iconLocalurl; contentValues writes it only when it is non-empty, so an
	 * update without a local icon leaves the stored value in place.
	 */
	public String iconlocalName;
	/**
	 * Read from the cursor but never written by contentValues, so it must reach the table by some
	 * other path.
	 */
	public String iconUrl;
	// 优惠券
	public String couponId;
	/**
	 * couponId and couponPrice map to the columns couponsId and couponsPrice.
	 */
	public String couponPrice;
	/**
	 * Written only when contentValues is called with isChangetimeStamp true.
	 */
	public String timeStamp;
	/**
	 * Leaves every field null, isReceived false and recordId -1, for callers that fill fields one
	 * by one.
	 */
	public PackageInfo() {
	}


	/**
	 * Copies each argument into the field of the same name. Almost every argument is a String, so
	 * swapping two of them still compiles; keep callers in this exact order.
	 */
	public PackageInfo(int recordId, boolean isReceived, String orderId,
			String totalWeight, String pay, String countOfObjects,
			String longitude, String latitude, String shipperToken,
			String shipperName, String shipperPhone, String shipperProvince,
			String shipperCity, String shipperDistrict, String shipperAddress,
			String shipperHousenum, String shipperPostalCode, String recipientName,
			String recipientPhone, String recipientProvince,
			String recipientCity, String recipientDistrict,
			String recipientAddress, String recipientHousenum,
			String recipientPostalCode,  String pickupProvince,
			String pickupCity, String pickupDistrict, String pickupAddress,
			String pickupHouseNum, String pickupPostalCode,
			String company, String sender, 
			String message, String state, String currentPlace,String iconlocalName,String iconUrl,String couponId,String couponPrice,String timeStamp) {
		super();
		this.recordId = recordId;
		this.isReceived = isReceived;
		this.orderId = orderId;
		this.totalWeight = totalWeight;
		this.pay = pay;
		this.countOfObjects = countOfObjects;
		this.longitude = longitude;
		this.latitude = latitude;
		this.shipperToken = shipperToken;
		this.shipperName = shipperName;
		this.shipperPhone = shipperPhone;
		this.shipperProvince = shipperProvince;
		this.shipperCity = shipperCity;
		this.shipperDistrict = shipperDistrict;
		this.shipperAddress = shipperAddress;
		this.shipperHousenum = shipperHousenum;
		this.shipperPostalCode = shipperPostalCode;
		this.recipientName = recipientName;
		this.recipientPhone = recipientPhone;
		this.recipientProvince = recipientProvince;
		this.recipientCity = recipientCity;
		this.recipientDistrict = recipientDistrict;
		this.recipientAddress = recipientAddress;
		this.recipientHousenum = recipientHousenum;
		this.recipientPostalCode = recipientPostalCode;
		this.pickupProvince = pickupProvince;
		this.pickupCity = pickupCity;
		this.pickupDistrict = pickupDistrict;
		this.pickupAddress = pickupAddress;
		this.pickupHouseNum = pickupHouseNum;
		this.pickupPostalCode = pickupPostalCode;
		
		this.company = company;
		this.sender = sender;
		
		this.message = message;
		this.state = state;
		this.currentPlace= currentPlace;
		this.iconlocalName = iconlocalName;
		this.iconUrl = iconUrl;
		this.couponId = couponId;
		this.couponPrice = couponPrice;
		this.timeStamp = timeStamp;
		
	}

	/**
	 * Reads the row the cursor currently points to, so the caller must move the cursor onto a row
	 * first. getColumnIndex returns -1 for a name that is not in the result, so every column named
	 * here must be part of the query.
	 */
	public PackageInfo(Cursor cursor) {
		// Logs only the cursor object's string form, not the row's values.
		Log.e("获取数据库信息", cursor.toString());
		this.recordId = cursor.getInt(cursor.getColumnIndex("id"));
		this.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
		this.totalWeight = cursor.getString(cursor.getColumnIndex("totalWeight"));
		this.countOfObjects = cursor.getString(cursor.getColumnIndex("countOfObjects"));
		this.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
		this.latitude = cursor.getString(cursor.getColumnIndex("latitude"));

		this.shipperToken = cursor.getString(cursor.getColumnIndex("shipperToken"));
		this.shipperName = cursor.getString(cursor.getColumnIndex("shipperName"));
		this.shipperPhone = cursor.getString(cursor.getColumnIndex("shipperPhone"));
		this.shipperProvince = cursor.getString(cursor.getColumnIndex("shipperProvince"));
		this.shipperCity = cursor.getString(cursor.getColumnIndex("shipperCity"));
		this.shipperDistrict = cursor.getString(cursor.getColumnIndex("shipperDistrict"));
		this.shipperAddress = cursor.getString(cursor.getColumnIndex("shipperAddress"));
		// The column is shipperHouseNum while the field is shipperHousenum; both names must stay
		// as they are to match contentValues.
		this.shipperHousenum = cursor.getString(cursor.getColumnIndex("shipperHouseNum"));
		this.shipperPostalCode = cursor.getString(cursor.getColumnIndex("shipperPostalCode"));

		this.recipientName = cursor.getString(cursor.getColumnIndex("recipientName"));
		this.recipientPhone = cursor.getString(cursor.getColumnIndex("recipientPhone"));
		this.recipientProvince = cursor.getString(cursor.getColumnIndex("recipientProvince"));
		this.recipientCity = cursor.getString(cursor.getColumnIndex("recipientCity"));
		this.recipientDistrict = cursor.getString(cursor.getColumnIndex("recipientDistrict"));
		this.recipientAddress = cursor.getString(cursor.getColumnIndex("recipientAddress"));
		this.recipientHousenum = cursor.getString(cursor.getColumnIndex("recipientHousenum"));
		this.recipientPostalCode = cursor.getString(cursor.getColumnIndex("recipientPostalCode"));
		
		this.message = cursor.getString(cursor.getColumnIndex("message"));
		
		// Only a stored 1 gives true; 0 or any other number gives false.
		this.isReceived = cursor.getInt(cursor.getColumnIndex("isReceived")) ==1;
		this.pay = cursor.getString(cursor.getColumnIndex("pay"));
		
		this.company =cursor.getString(cursor.getColumnIndex("company"));
		this.sender = cursor.getString(cursor.getColumnIndex("sender"));
		this.state = cursor.getString(cursor.getColumnIndex("state"));
		this.currentPlace = cursor.getString(cursor.getColumnIndex("currentPlace"));
		// Column iconLocalurl feeds the field iconlocalName.
		this.iconlocalName = cursor.getString(cursor.getColumnIndex("iconLocalurl"));
		this.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
		
		// Column names carry the prefix coupons, not coupon.
		this.couponId = cursor.getString(cursor.getColumnIndex("couponsId"));
		this.couponPrice = cursor.getString(cursor.getColumnIndex("couponsPrice"));
		
		this.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
		
		
	}
	/**
	 * Builds the column values for inserting or updating this package's row. Only isNew adds
	 * orderId, so an update keeps the stored order id: contentValues(false, false) writes neither
	 * orderId nor timeStamp. Null fields are put as nulls, which clears those columns when the
	 * values are used for an update.
	 */
	public ContentValues contentValues(boolean isNew,boolean isChangetimeStamp) {
		ContentValues packageInfoValues = new ContentValues();
		if (isNew) {
			packageInfoValues.put("orderId", orderId);
		}
		packageInfoValues.put("totalWeight", totalWeight);
		packageInfoValues.put("countOfObjects", countOfObjects);
		packageInfoValues.put("longitude", longitude);
		packageInfoValues.put("latitude", latitude);
		// 寄件人信息
		packageInfoValues.put("shipperToken", shipperToken);
		packageInfoValues.put("shipperName", shipperName);
		packageInfoValues.put("shipperPhone", shipperPhone);
		packageInfoValues.put("shipperProvince", shipperProvince);
		packageInfoValues.put("shipperCity", shipperCity);
		packageInfoValues.put("shipperDistrict", shipperDistrict); 
		packageInfoValues.put("shipperAddress", shipperAddress); 
		packageInfoValues.put("shipperHouseNum", shipperHousenum);
		packageInfoValues.put("shipperPostalCode", shipperPostalCode);

		// 收件人信息
		packageInfoValues.put("recipientName", recipientName); 
		packageInfoValues.put("recipientPhone", recipientPhone);
		packageInfoValues.put("recipientProvince", recipientProvince);
		packageInfoValues.put("recipientCity", recipientCity);

		packageInfoValues.put("recipientDistrict", recipientDistrict);
		packageInfoValues.put("recipientAddress", recipientAddress);
		packageInfoValues.put("recipientHousenum", recipientHousenum);
		packageInfoValues.put("recipientPostalCode", recipientPostalCode);
		
		packageInfoValues.put("message", message);
		packageInfoValues.put("pay", pay);

		packageInfoValues.put("company", company);
		packageInfoValues.put("sender", sender);
		// Stored as 1 or 0, the inverse of the read in the Cursor constructor.
		packageInfoValues.put("isReceived", isReceived ? 1 :0);
		packageInfoValues.put("state", state);
		packageInfoValues.put("currentPlace", currentPlace);
		packageInfoValues.put("couponsId", couponId);
		packageInfoValues.put("couponsPrice", couponPrice);
			// Skipped when StringUtils.empty reports the name empty, so an existing icon path is
			// kept.
			if(!StringUtils.empty(iconlocalName))
				packageInfoValues.put("iconLocalurl", iconlocalName);
			
			if(isChangetimeStamp){
				packageInfoValues.put("timeStamp", timeStamp);
			}		
		return packageInfoValues;
	}

	/**
	 * 封装提交的参数
	 */
	public List<NameValuePair> formParams(PackageInfo info,Context context) {
		// Builds the submit fields from the info argument rather than from this instance. Sender
		// and recipient details come from info, while the ids and the time window come from shared
		// state.
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// getUserInfo() is used without a null check, so a user must have been stored on the
		// application before this call.
		formparams.add(new BasicNameValuePair("shipperId", ZMApplication.getInstance().getUserInfo().getShipperId()));
		formparams.add(new BasicNameValuePair("zmuaID", ZMApplication.getInstance().getAppUid()));
		
		// The order id comes from the shared-preferences key orderId, not from info.orderId; with
		// no saved value the default "" applies and the field is left out entirely.
		String savedOrderId = (String)SharedPreferencesUtils.getParam(context, "orderId", "");
		if(!StringUtils.empty(savedOrderId))
			formparams.add(new BasicNameValuePair("orderId", savedOrderId));
		// Fixed values are sent whatever info.totalWeight and info.countOfObjects hold.
		formparams.add(new BasicNameValuePair("totalWeight", "1000"));
		formparams.add(new BasicNameValuePair("countOfObjects", "1"));
		formparams.add(new BasicNameValuePair("longitude", info.longitude));
		formparams.add(new BasicNameValuePair("latitude", info.latitude));
		// 寄件人信息
		formparams.add(new BasicNameValuePair("shipperToken", info.shipperToken));
		formparams.add(new BasicNameValuePair("shipperName", info.shipperName));
		formparams.add(new BasicNameValuePair("shipperPhone", info.shipperPhone));
		formparams.add(new BasicNameValuePair("shipperProvince", info.shipperProvince));
		formparams.add(new BasicNameValuePair("shipperCity", info.shipperCity));
		formparams.add(new BasicNameValuePair("shipperDistrict", info.shipperDistrict)); 
		formparams.add(new BasicNameValuePair("shipperAddress", info.shipperAddress)); 
		formparams.add(new BasicNameValuePair("shipperHouseNum", info.shipperHousenum));
		formparams.add(new BasicNameValuePair("shipperPostalCode", info.shipperPostalCode));
		// 收件人信息
		formparams.add(new BasicNameValuePair("recipientName", info.recipientName)); 
		formparams.add(new BasicNameValuePair("recipientPhone", info.recipientPhone));
		formparams.add(new BasicNameValuePair("recipientProvince", info.recipientProvince));
		formparams.add(new BasicNameValuePair("recipientCity", info.recipientCity));
		formparams.add(new BasicNameValuePair("recipientDistrict", info.recipientDistrict));
		formparams.add(new BasicNameValuePair("recipientAddress", info.recipientAddress));
		formparams.add(new BasicNameValuePair("recipientHousenum", info.recipientHousenum));
		formparams.add(new BasicNameValuePair("recipientPostalCode", info.recipientPostalCode));
		
		// Removes dashes, colons and spaces from each bean's toString, so a value shaped like
		// YYYY-MM-DD HH:MM is sent as YYYYMMDDHHMM. Both beans must be non-null.
		String startDate =  ZMApplication.getInstance().startDateDataBean.toString().replace("-", "").replace(":", "").replace(" ", "");
		String endDate = ZMApplication.getInstance().endDateDataBean.toString().replace("-", "").replace(":", "").replace(" ", "");
		formparams.add(new BasicNameValuePair("startBookTime",startDate ));
		formparams.add(new BasicNameValuePair("endBookTime", endDate ));

		
		formparams.add(new BasicNameValuePair("message",info.message));
		
		// Pickup details are sent even though they are not stored in the table.
		formparams.add(new BasicNameValuePair("pickupProvince", info.pickupProvince));
		formparams.add(new BasicNameValuePair("pickupCity", info.pickupCity));
		formparams.add(new BasicNameValuePair("pickupDistrict", info.pickupDistrict));
		formparams.add(new BasicNameValuePair("pickupAddress", info.pickupAddress));
		formparams.add(new BasicNameValuePair("pickupHouseNum", info.pickupHouseNum));
		formparams.add(new BasicNameValuePair("pickupPostalCode", info.pickupPostalCode));

		formparams.add(new BasicNameValuePair("message", info.message));
		
		// Writes every submitted field, names and phone numbers included, to the error log.
		Log.e("提交订单", formparams.toString());
		return formparams;
	}
	
	/**
	 * 数据库添加一条记录
	 * @param mContext
	 */
	public void saveToDB(Context mContext){
		// Passes this instance and the context to the helper singleton's addPackageInfo.
		PackageDBHelper.getInstance().addPackageInfo(this, mContext);
	}
	
	@Override
	public String toString() {
		// Leaves out status, PicturePhotourl, expressNumber and updateStatus.
		return "PackageInfo [recordId=" + recordId + ", isReceived=" + isReceived
				+ ", orderId=" + orderId + ", totalWeight=" + totalWeight
				+ ", pay=" + pay + ", countOfObjects=" + countOfObjects
				+ ", longitude=" + longitude + ", latitude=" + latitude
				+ ", shipperToken=" + shipperToken + ", shipperName="
				+ shipperName + ", shipperPhone=" + shipperPhone
				+ ", shipperProvince=" + shipperProvince + ", shipperCity="
				+ shipperCity + ", shipperDistrict=" + shipperDistrict
				+ ", shipperAddress=" + shipperAddress + ", shipperHousenum="
				+ shipperHousenum + ", shipperPostalCode=" + shipperPostalCode
				+ ", recipientName=" + recipientName + ", recipientPhone="
				+ recipientPhone + ", recipientProvince=" + recipientProvince
				+ ", recipientCity=" + recipientCity + ", recipientDistrict="
				+ recipientDistrict + ", recipientAddress=" + recipientAddress
				+ ", recipientHousenum=" + recipientHousenum
				+ ", recipientPostalCode=" + recipientPostalCode
				+ ", pickupProvince=" + pickupProvince + ", pickupCity="
				+ pickupCity + ", pickupDistrict=" + pickupDistrict
				+ ", pickupAddress=" + pickupAddress + ", pickupHouseNum="
				+ pickupHouseNum + ", pickupPostalCode=" + pickupPostalCode
				+ ", company=" + company
				+ ", sender=" + sender
				+ ", message=" + message
				+ ", state=" + state
				+ ", currentPlace=" + currentPlace
				+", iconlocalName="+iconlocalName
				+", iconUrl="+iconUrl
				+", couponId=" + couponId
				+", couponPrice=" +couponPrice
				+", timeStamp=" +timeStamp
				+"]";
	}

	
}
