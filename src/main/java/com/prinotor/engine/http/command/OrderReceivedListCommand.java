/*
 * Requests one page of a shipper's received-order list. It posts the stored user id, the shipper
 * id and the page number as form parameters, and the asynchronous result goes to the handler given
 * at construction.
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

public class OrderReceivedListCommand extends Command  {
	private static String url =URL_Utils.ORDERRECEIVED_LIST;
	public OrderReceivedListCommand(Context context,
			ExHttpResponseHandler handler) {
		super(context, handler, url);
	}
	public void Excute(String shipperId,int page) {
        Map<String, String> params1 = new HashMap<String, String>();
        // The user id comes from shared preferences under "zmUid"; if it was never saved, an empty
        // string is sent instead.
        String  zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
        Log.e("请求获取取件接口", "请求获取取件接口"+zmUid + "   page------------>"+ page);
        params1.put("zmuaID", zmUid);
        params1.put("shipperId", shipperId);
        params1.put("page", page+""); 
        ExRequestParams params = new ExRequestParams(params1);
        httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}

}
