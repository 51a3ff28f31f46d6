/*
 * Sends the user's feedback text to the feedback URL. It gathers the shipper ID from the
 * application's user info and the device identifier from shared preferences, adds the text and a
 * fixed role. The map is posted as async request params, with the reply going to the constructor's
 * handler.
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
 * 用户建议与反馈接口
 * 
 */
public class UserFeedbackCommand extends Command {

	static String url = URL_Utils.FEEDBACK;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param handler
	 */
	public UserFeedbackCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	/**
	 * 执行方法
	 * 
	 * @param context
	 */
	public void Excute(String context) {
		Map<String, String> source = new HashMap<String, String>();
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext,
				"zmUid", "");// 客户端唯一标识
		// The shipper ID is sent under the key "userId" here, not "shipperId".
		source.put("userId", shipperId);
		source.put("zmuaID", zmUid);
		// The parameter named context holds the feedback text; the Android Context used elsewhere
		// is mContext.
		source.put("context", context);
		// The role is always "1" for requests from this command.
		source.put("role", "1");
		Log.e("用户建议与反馈", "用户建议与反馈" + source.toString());
		ExRequestParams params = new ExRequestParams(source);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}
}
