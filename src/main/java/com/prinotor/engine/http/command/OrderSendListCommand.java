/*
 * Requests one page of a shipper's sent-order list. It builds the same form as the received-order
 * command (stored user id, shipper id and page) and posts it asynchronously to the handler.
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

public class OrderSendListCommand extends Command {
	
	private static String url=URL_Utils.ORDERSEND_LIST;
	
	public OrderSendListCommand(Context context,
			ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute(String shipperId, int page) {
        Map<String, String> params1 = new HashMap<String, String>();
        String zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
        Log.e("请求获取寄件接口", "请求获取寄件接口"+zmUid);
        params1.put("zmuaID", zmUid);
        params1.put("shipperId", shipperId);
        // The page number is sent as its decimal string, so page 2 becomes "2".
        params1.put("page", page+"");
        ExRequestParams params = new ExRequestParams(params1);
        httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}

}
