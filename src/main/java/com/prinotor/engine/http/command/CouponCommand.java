/*
 * Posts a voucher request for the given shipperId together with the saved zmUid. URL_Utils.COUPONS
 * is used directly both for the base constructor and for the post.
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

/** 请求代金券接口 */
public class CouponCommand extends Command {

	public CouponCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, URL_Utils.COUPONS);
	}

	public void Excute(String shipperId) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("shipperId", shipperId);
		// "" is passed to getParam as the default value for an unsaved zmUid, and zmuaID is sent
		// with whatever comes back.
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		Log.e("请求代金券接口", "请求代金券接口" + zmUid);
		parms.put("zmuaID", zmUid);
		ExRequestParams params = new ExRequestParams(parms);
		httpClient.postAsync(mContext, URL_Utils.COUPONS, null, params, null, mHandler);
	}

}
