/*
 * Requests configuration info by posting an empty parameter set to URL_Utils.CONFIGURATIONINFO.
 * The reply goes to the handler given at construction.
 */
package com.prinotor.engine.http.command;

import android.content.Context;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

/** 获取配置信息 */
public class ConfiguraTionInfoCommand extends Command {
	static String url = URL_Utils.CONFIGURATIONINFO;

	public ConfiguraTionInfoCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);

	}

	public void Excute() {
		// No fields are added, but the empty map is still wrapped in an ExRequestParams for
		// postAsync.
		Map<String, String> parsms = new HashMap<String, String>();
		ExRequestParams params = new ExRequestParams(parsms);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}

}
