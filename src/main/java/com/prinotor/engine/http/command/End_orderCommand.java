/*
 * Ends an order by posting orderId, shipperId and the saved zmUid to URL_Utils.END_ORDER. The
 * reply is routed to the handler passed at construction.
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.util.Log;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

/** 请求结束订单接口 */
public class End_orderCommand extends Command {

	static String url = URL_Utils.END_ORDER;

	public End_orderCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	/**
	 * Here shipperId comes from the caller, not from the application's user info.
	 */
	public void Excute(String shipperId, String orderId) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("orderId", orderId);
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		Log.e("请求结束订单接口", "请求结束订单接口" + zmUid);
		parms.put("zmuaID", zmUid);
		parms.put("shipperId", shipperId);
		ExRequestParams params = new ExRequestParams(parms);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}

}
