/*
 * Requests the feature list by posting an empty parameter set to URL_Utils.CONFIGURATION. The
 * response is handed to the handler supplied at construction.
 */
package com.prinotor.engine.http.command;

import android.content.Context;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

/** 获取功能清单接口 */
public class ConfigurationCommand extends Command {
	static String url = URL_Utils.CONFIGURATION;

	public ConfigurationCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);

	}

	public void Excute() {
		// The map stays empty, so the request carries no shipper or user identity.
		Map<String, String> parms = new HashMap<String, String>();
		ExRequestParams params = new ExRequestParams(parms);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}

}
