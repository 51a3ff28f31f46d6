/*
 * Requests one page of the package-tracking list. It sends the stored user id, the shipper id
 * taken from the application's user info and the page number as form fields in an asynchronous
 * POST.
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
 * 获取包裹足迹列表接口
 *
 */
public class OrderTrackPackageList extends Command{

	static String url = URL_Utils.ORDERTRACKPACKAGELIST;
	
	public OrderTrackPackageList(Context context,ExHttpResponseHandler handler){
		super(context, handler, url);
	}
	public void Excute(int page){
		Log.e("请求包裹足迹List", "请求包裹足迹List"+page);
		Map<String, String> params1 = new HashMap<String, String>();
		String zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		// Unlike the list commands that take a shipper id argument, this one reads it from the
		// current user info, which must not be null.
		String  shipperId=ZMApplication.getInstance().getUserInfo().getShipperId();
		params1.put("zmuaID", zmUid);
		params1.put("shipperId", shipperId);
		params1.put("page", page+"");
		ExRequestParams params = new ExRequestParams(params1);
        httpClient.postAsync(mContext, url, null, params,
				null, mHandler);
	}
}
