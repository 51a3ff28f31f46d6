/*
 * Removes one package from the tracking list by posting its id under the form key "focusId". The
 * request also carries the shipper id from the application's user info and the stored user id.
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
 * 删除包裹足迹中的包裹接口
 *
 */
public class OrderTrackPackagedelCommand extends Command{

	static String Url = URL_Utils.ORDERTRACKPACKAGEDEL;
	
	public OrderTrackPackagedelCommand(Context context,ExHttpResponseHandler handler){
		super(context, handler, Url);
	}
	
	public void Excute(String zmId){
		Map<String, String> params1 = new HashMap<String, String>();
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		String zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		Log.e("删除包裹足迹包裹", "删除包裹足迹包裹"+zmUid);
		params1.put("shipperId", shipperId);
		params1.put("zmuaID", zmUid);
		// The argument named zmId is sent as focusId, the same key the lucky-number command uses
		// for its focus id.
		params1.put("focusId", zmId);
		ExRequestParams params = new ExRequestParams(params1);
        httpClient.postAsync(mContext, Url, null, params,
				null, mHandler);
	}
}
