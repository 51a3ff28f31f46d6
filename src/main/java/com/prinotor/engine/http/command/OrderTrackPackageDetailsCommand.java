/*
 * Posts a scanned order id together with the shipper id read from the application's user info and
 * the user id stored in preferences. The package data comes back asynchronously through the
 * handler.
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.util.Log;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取通过扫描得到的包裹数据
 *
 */
public class OrderTrackPackageDetailsCommand extends Command{

	static String url = URL_Utils.ORDERTRACKPACKAGEDETAILS;
	
	public OrderTrackPackageDetailsCommand(Context context,ExHttpResponseHandler handler){
		super(context, handler, url);
	}
	
	public void Excute(String orderId){
		Map<String, String> params1 = new HashMap<String, String>();
		// If getUserInfo() returns null this line throws, so call Excute only after the
		// application's user info is set.
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		String zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		params1.put("shipperId",shipperId);
		params1.put("zmuaID", zmUid);
		params1.put("orderId", orderId);
		// Logs the whole parameter map, including both ids, before the request is sent.
		Log.e("获取获取通过扫描得到的包裹数据 ", "获取获取通过扫描得到的包裹数据 "+params1.toString());
		ExRequestParams params = new ExRequestParams(params1);
		httpClient.postAsync(mContext, url, null, params,
				null, mHandler);
	}
}
