/*
 * Asks the server to refresh the quote for one order. It sends the order id, the shipper id from
 * the application's user info and the stored user id in an asynchronous POST.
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

public class RefreshQuote_v2Command extends Command {

	static String url = URL_Utils.REFRESHQUOTE_V2;
	
	public RefreshQuote_v2Command(Context context,
			ExHttpResponseHandler handler) {
		super(context, handler, url);
	}
	
	public void Excute(String orderId){
		
		Map<String, String> params1 = new HashMap<String, String>();
		// The shipper id comes from the current user info rather than from an argument, so that
		// info must be set before calling.
		String  shipperId=ZMApplication.getInstance().getUserInfo().getShipperId();
		String  zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		params1.put("orderId", orderId);
		params1.put("shipperId", shipperId);
		Log.e("请求自动登陆接口", "请求个人信息接口：" + zmUid);
		params1.put("zmuaID", zmUid);
		ExRequestParams params = new ExRequestParams(params1);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}

}
