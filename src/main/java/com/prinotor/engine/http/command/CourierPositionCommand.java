/*
 * Asks for a courier's position on an order. It posts the orderId with the logged-in shipper's id
 * from the application and the saved zmUid, and the handler receives the reply.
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

public class CourierPositionCommand extends Command {

	static String url = URL_Utils.COURIER_POSITION;

	public CourierPositionCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute(String orderId) {
		Map<String, String> params = new HashMap<String, String>();
		// The application's user info must be set before the call, because shipperId is read from
		// it here.
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		params.put("zmuaID", zmUid);
		params.put("shipperId", shipperId);
		params.put("orderId", orderId);
		Log.e("获取快递员位置", "获取快递员位置" + params.toString());
		ExRequestParams rp = new ExRequestParams(params);
		httpClient.postAsync(mContext, url, null, rp, null, mHandler);
	}
}
