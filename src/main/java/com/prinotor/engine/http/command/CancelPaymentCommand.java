/*
 * Posts a cancel or refuse-payment request for one order. The given orderId is paired with the
 * zmUid stored in preferences under the zmuaID field, and the response is delivered asynchronously
 * to the handler passed in.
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

/** 取消/拒绝支付接口 */
public class CancelPaymentCommand extends Command {

	static String url = URL_Utils.CANCELPAYMENT;

	public CancelPaymentCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);

	}

	public void Excute(String orderId) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("orderId", orderId);
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		Log.e("取消/拒绝支付接口", "取消/拒绝支付接口" + zmUid);
		parms.put("zmuaID", zmUid);
		ExRequestParams params = new ExRequestParams(parms);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);

	}

}
