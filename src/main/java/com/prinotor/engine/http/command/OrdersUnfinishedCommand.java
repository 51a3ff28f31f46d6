/*
 * Asks the server for the user's unfinished orders. It posts the stored user id and token from
 * shared preferences plus the shipper id from the application's user info, so callers pass no
 * arguments.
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

public class OrdersUnfinishedCommand extends Command{

	static String url = URL_Utils.ORDERS_UNFINISHED;
	
	public OrdersUnfinishedCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);

	}
	public void Excute(){
		
		Map<String, String> params1 = new HashMap<String, String>();
		String  zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		// The token is read under the key "Token"; like zmUid, it defaults to an empty string when
		// nothing has been saved.
		String  token=(String) SharedPreferencesUtils.getParam(mContext, "Token", "");
		String  shppierId=ZMApplication.getInstance().getUserInfo().getShipperId();
		Log.e("取消/拒绝支付接口", "取消/拒绝支付接口"+zmUid);
		params1.put("zmuaID",zmUid);
		params1.put("shipperId",shppierId);
		params1.put("token", token);
		ExRequestParams params = new ExRequestParams(params1);
        httpClient.postAsync(mContext, url, null, params,
				null, mHandler);
	}

}
