/*
 * Fetches a shipper's profile by posting the given shipper id and the user id stored in
 * preferences as form parameters; the response reaches the handler asynchronously.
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

public class ProfileCommand extends Command{
	
	static String url = URL_Utils.PROFILE;
	
	public ProfileCommand(Context context,
			ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	/**
	 * This method is named in lower case, unlike the Excute methods of the other commands, so
	 * callers must use excute.
	 */
	public void excute(String shipperId){
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("shipperId", shipperId);
		String  zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");	

		Log.e("请求自动登陆接口", "请求个人信息接口：" + zmUid);
		params1.put("zmuaID", zmUid);
		ExRequestParams params = new ExRequestParams(params1);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}

}
