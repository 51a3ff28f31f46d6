/*
 * Resumes an order by posting to the resume-order URL. Excute reads the saved order ID and device
 * identifier from shared preferences and the shipper ID from the application's user info. It adds
 * the caller's express brand name and posts everything as request params. The call returns at
 * once, and the server's reply goes to the handler given to the constructor.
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
 * 恢复订单接口
 *
 */
public class ResumeOrderCommand extends Command {
	
	/**
	 * Static so it can be passed to the super constructor; Excute posts to the same value.
	 */
	static String url = URL_Utils.RESUME_ORDER;

	public ResumeOrderCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute(String expressBrandName) {
		// Falls back to an empty string when no order ID has been saved, so the request is still
		// sent with an empty orderId.
		String orderId = (String) SharedPreferencesUtils.getParam(mContext,
				"orderId", "");// 订单ID
		String shipperId = ZMApplication.getInstance().getUserInfo()
				.getShipperId();// 取得用户账户的shipperId
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext,
				"zmUid", "");// 客户端设备唯一标识
		Map<String, String> source = new HashMap<String, String>();
		source.put("shipperId", shipperId);
		Log.e("请求更新个人信息接口", "请求更新个人信息接口：" + zmUid);
		source.put("zmuaID", zmUid);
		source.put("orderId", orderId);
		source.put("expressBrandName", expressBrandName);
		ExRequestParams params = new ExRequestParams(source);
		// The map goes in the params slot and the entity slot is left null, the reverse of the
		// commands that post an encoded form entity.
		httpClient.postAsync(mContext, url, null, params, null, mHandler);

	}
}
