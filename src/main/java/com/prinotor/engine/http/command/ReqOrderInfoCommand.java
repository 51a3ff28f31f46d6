/*
 * Requests the details of one order by posting its id with the current shipper id and the stored
 * user id. It builds the same three fields as the quote-refresh command but targets the order-info
 * address.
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

public class ReqOrderInfoCommand extends Command  {

	static String url = URL_Utils.SERVER_API_ORDER_INFO_URL;
	
	public ReqOrderInfoCommand(Context context,
			ExHttpResponseHandler handler) {
		super(context, handler, url);
		
	}

	public void Excute(String orderId) {
		Map<String, String> params1 = new HashMap<String, String>();
		String  shipperId=ZMApplication.getInstance().getUserInfo().getShipperId();
		// If no zmUid has been saved, an empty string is sent as zmuaID.
		String  zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");	
		params1.put("orderId", orderId);
		params1.put("shipperId", shipperId);
		Log.e("请求订单详情接口", "请求订单详情接口："+zmUid);
		params1.put("zmuaID", zmUid);
		ExRequestParams params = new ExRequestParams(params1);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}
}
