/*
 * Posts an empty parameter map asynchronously to the configuration URL, and the reply goes to the
 * handler supplied at construction.
 */
package com.prinotor.util;

import android.content.Context;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.engine.http.command.Command;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationCommand extends Command {
	static String url = URL_Utils.CONFIGURATION;

	public ConfigurationCommand(final Context context,
			ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute() {
		Map<String, String> source = new HashMap<String, String>();
		final ExRequestParams params = new ExRequestParams(source);

		// Unlike the order-track command, this sends a POST to the unchanged shared URL.
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}
}
