/*
 * Fetches the express brand list. The caller's expressBrandCount is posted as the only field, and
 * no shipper id or zmUid is attached.
 */
package com.prinotor.engine.http.command;

import android.content.Context;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

public class ExpressBrandListCommand extends Command {
	static String url = URL_Utils.EXPRESS_BRAND_LIST;

	public ExpressBrandListCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);

	}

	public void Excute(String expressBrandCount) {
		Map<String, String> parms = new HashMap<String, String>();
		// The count is passed through as text with no parsing or range check.
		parms.put("expressBrandCount", expressBrandCount);
		ExRequestParams params = new ExRequestParams(parms);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}

}
