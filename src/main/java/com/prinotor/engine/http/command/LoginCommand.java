/*
 * Verifies a login code. It posts phone, captcha, token, a fixed macCode of "Android" and the
 * caller-supplied zmUid to BASEURL joined with "/shipper/auth".
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.util.Log;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

/** 登录的接口 */
public class LoginCommand extends Command {
	private final static String API_TAG = "/shipper/auth";

	/**
	 * The two strings are joined as they are, with API_TAG supplying the leading slash.
	 */
	private final static String loginURL = URL_Utils.BASEURL + API_TAG;

	public LoginCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, loginURL);
	}

	/**
	 * 跟后台交互，检验验证码
	 */
	public void Excute(String phone, String captcha, String token, String zmUid) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("phone", phone);
		params.put("captcha", captcha);
		params.put("token", token);
		params.put("macCode", "Android");
		Log.e("请求登陆接口", "请求登陆接口：" + zmUid);
		// zmUid is taken from the caller rather than read from preferences, because this request
		// runs during login.
		params.put("zmuaID", zmUid);
		ExRequestParams rp = new ExRequestParams(params);
		httpClient.postAsync(mContext, loginURL, null, rp, null, mHandler);
	}
}
