/*
 * Fetches the message list for a shipper. shipperId and the saved zmUid are posted to
 * URL_Utils.NOTIFICATIONS, the same url handed to the base constructor, and the reply arrives at
 * the handler.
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

/** 请求消息列表接口 */
public class NotificationsCommand extends Command {

	public NotificationsCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, URL_Utils.NOTIFICATIONS);
	}

	/**
	 * 请求消息列表的接口
	 */
	public void Excute(String shipperId) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("shipperId", shipperId);

		// "" is the default passed to getParam for an unsaved zmUid, and zmuaID is sent with
		// whatever it returns.
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		Log.e("请求获取消息接口", "请求消息列表接口：" + zmUid);
		parms.put("zmuaID", zmUid);
		ExRequestParams params = new ExRequestParams(parms);
		httpClient.postAsync(mContext, URL_Utils.NOTIFICATIONS, null, params, null, mHandler);
	}

}
