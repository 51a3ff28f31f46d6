/*
 * Posts the user's edited name, gender and signature to the profile-update URL. The caller passes
 * the shipper ID, and the device identifier is read from shared preferences. The request is sent
 * as async request params, and the handler given at construction receives the result.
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

/**
 * 修改用户基本信息
 * 
 */
public class UpdateProfileCommand extends Command {

	static String url = URL_Utils.UPDATE_PROFILE;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param handler
	 */
	public UpdateProfileCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	/**
	 * 执行方法
	 * 
	 */
	public void Excute(String shipperId, String name, String gender,
			String signature) {
		Map<String, String> source = new HashMap<String, String>();
		source.put("shipperId", shipperId);
		// Defaults to an empty string if no device identifier is stored; the field is still sent.
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext,
				"zmUid", "");
		Log.e("请求更新个人信息接口", "请求更新个人信息接口：" + zmUid);
		source.put("zmuaID", zmUid);
		source.put("name", name);
		source.put("gender", gender);
		source.put("signature", signature);
		ExRequestParams params = new ExRequestParams(source);
		// Returns immediately; success or failure is reported only through mHandler.
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}
}
