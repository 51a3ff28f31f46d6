/*
 * Posts a pause request for one order with a reason flag, the caller's shipper id and the stored
 * user id; one overload also sends a free-text remark. Both overloads build a parameter map and
 * post it asynchronously to the same address held in a static field.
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

public class Pause_orderCommand extends Command{

	static String pauseUrl = URL_Utils.PAUSE_ORDER;
	
	public Pause_orderCommand(Context context,
			ExHttpResponseHandler handler) {
		super(context, handler, pauseUrl);
	}

	public void Excute(String shipperId ,String orderId,String reasonFlag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("orderId", orderId);
		// The user id is read between the puts; key order does not matter because the parameters
		// go into a HashMap.
		String  zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");	
		param.put("reasonFlag", reasonFlag);
		param.put("zmuaID", zmUid);
		param.put("shipperId", shipperId);
		Log.e("请求暂停订单接口",
				"请求暂停订单接口" + ": url" + pauseUrl + " zmUid" + zmUid
						+ "  orderId"  + orderId
						+ "  shipperId" + shipperId);

		ExRequestParams params = new ExRequestParams(param);
		
		httpClient.postAsync(mContext, pauseUrl, null, params, null, mHandler);

	};
	
	public void Excute(String shipperId ,String orderId,String reasonFlag,String remark) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("orderId", orderId);
		String  zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");	
		param.put("reasonFlag", reasonFlag);
		// Only this overload adds the remark field; otherwise it is identical to the
		// three-argument overload, and the log line below prints neither remark nor reason flag.
		param.put("remark", remark);
		param.put("zmuaID", zmUid);
		param.put("shipperId", shipperId);
		Log.e("请求暂停订单接口",
				"请求暂停订单接口" + ": url" + pauseUrl + " zmUid" + zmUid
						+ "  orderId"  + orderId
						+ "  shipperId" + shipperId);

		ExRequestParams params = new ExRequestParams(param);
		
		httpClient.postAsync(mContext, pauseUrl, null, params, null, mHandler);

	};

}
