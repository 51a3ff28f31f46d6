/*
 * Sends the automatic-login request. It reads the installed app's version code from the package
 * manager and the zmUid saved in preferences, then posts them with the caller's shipperId through
 * the shared client. The reply goes asynchronously to the handler given at construction.
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

/** 自动登陆接口 */
public class AutomaticLoginCommand extends Command {

	static String url = URL_Utils.AUTOMATIC_LOGIN;

	public AutomaticLoginCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void excute(String shipperId) {
		PackageInfo info = null;
		try {
			info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// versionCode is the manifest integer and is sent as decimal text, so 12 is sent as "12".
		int versionCode = info.versionCode;
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("shipperId", shipperId);
		// The preference key is zmUid, but the server field is zmuaID; "" is passed to getParam as
		// the default.
		parms.put("zmuaID", zmUid);
		parms.put("versionCode", versionCode + "");
		Log.e("请求自动登陆接口", "请求自动登陆接口：" + parms.toString());
		ExRequestParams params = new ExRequestParams(parms);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}

}
