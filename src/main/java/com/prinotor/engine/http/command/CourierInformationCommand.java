/*
 * Looks up a courier by phone number. It posts the phone together with the logged-in shipper's id,
 * taken from the application's user info, and the zmUid saved in preferences. The result reaches
 * the handler asynchronously.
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
 * 通过快递员手机号获取快递员信息
 * 
 */
public class CourierInformationCommand extends Command {
	static String url = URL_Utils.COURIER_INFORMATION;

	public CourierInformationCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute(String courierPhone) {
		Map<String, String> params = new HashMap<String, String>();
		// The shipperId comes from the application singleton rather than from the caller, so the
		// user info must already be set when this runs.
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		params.put("shipperId", shipperId);
		params.put("zmuaID", zmUid);
		params.put("courierPhone", courierPhone);
		Log.e("通过快递员手机号获取快递员信息", "通过快递员手机号获取快递员信息" + params.toString());
		ExRequestParams rp = new ExRequestParams(params);
		httpClient.postAsync(mContext, url, null, rp, null, mHandler);
	}
}
