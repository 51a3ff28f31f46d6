/*
 * Requests the courier price table for a shipment. It copies the pickup and recipient address
 * fields, the pickup coordinates and a fixed total weight from a model PackageInfo into a map,
 * then posts it with the shipper id and app uid. zmuaID comes from ZMApplication.getAppUid()
 * rather than from preferences.
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.util.Log;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

public class GetCompanyListCommand extends Command {
	private static String url = URL_Utils.COMPANYLIST;

	public GetCompanyListCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	/**
	 * mPackageInfo must not be null. Its fields are copied as they stand, and HashMap accepts
	 * nulls, so an unset field is sent as a null value.
	 */
	public void Excute(PackageInfo mPackageInfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("shipperId", ZMApplication.getInstance().getUserInfo().getShipperId());
		params.put("zmuaID", ZMApplication.getInstance().getAppUid());
		params.put("pickupProvince", mPackageInfo.pickupProvince);
		params.put("pickupProvince", mPackageInfo.pickupProvince);
		params.put("pickupProvince", mPackageInfo.pickupProvince);
		params.put("pickupCity", mPackageInfo.pickupCity);
		params.put("pickupDistrict", mPackageInfo.pickupDistrict);
		// 取件地址
		params.put("pickupAddress", mPackageInfo.pickupAddress);
		// 取件门牌号
		params.put("pickupHouseNum", mPackageInfo.pickupHouseNum);
		// 取件邮政编号
		params.put("pickupPostalCode", mPackageInfo.pickupPostalCode);
		// 取件人纬度
		params.put("pickupLatitude", mPackageInfo.latitude);
		// 取件人经度
		params.put("pickupLongitude", mPackageInfo.longitude);
		// 收件人省
		params.put("recipientProvince", mPackageInfo.recipientProvince);
		// 收件人市
		params.put("recipientCity", mPackageInfo.recipientCity);
		// 收件人县
		params.put("recipientDistrict", mPackageInfo.recipientDistrict);
		// 收件人地址
		params.put("recipientAddress", mPackageInfo.recipientAddress);
		// 收件人门牌号
		params.put("recipientHouseNum", mPackageInfo.recipientHousenum);
		// 收件人邮政编号
		params.put("recipientPostalCode", mPackageInfo.recipientPostalCode);
		// 总重量 默认1000
		params.put("totalWeight", "1000");

		Log.d("获取价格表", params.toString());

		ExRequestParams rp = new ExRequestParams(params);

		httpClient.postAsync(mContext, url, null, rp, null, mHandler);

	}

}
