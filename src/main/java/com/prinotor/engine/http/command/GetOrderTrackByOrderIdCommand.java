/*
 * Requests tracking data for one order. The constructor passes the base URL, context and handler
 * to Command. Excute appends the order number, plus the company id when one is given, and sends an
 * asynchronous GET whose reply goes to the handler.
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.util.Log;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.util.StringUtils;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

public class GetOrderTrackByOrderIdCommand extends Command {
	static String url = URL_Utils.ORDERTRACKBYORDERID;

	public GetOrderTrackByOrderIdCommand(final Context context,
			ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute(final String orderNum, String companyId) {

		// build the request URL locally so the shared base URL is not altered
		String requestUrl;
		// For order "A1" with company "7" the path ends in "A1/7"; an empty company id gives "A1"
		// alone.
		if (StringUtils.empty(companyId)) {
			requestUrl = url + orderNum;
		} else {
			requestUrl = url + orderNum + "/" + companyId;
		}

		Log.e("获取包裹信息", "获取包裹信息=" + requestUrl);
		Map<String, String> source = new HashMap<String, String>();
		final ExRequestParams params = new ExRequestParams(source);

		// The parameter map is empty, so everything the server needs travels in the path.
		httpClient.getAsync(mContext, requestUrl, null, params, mHandler);
	}
}
