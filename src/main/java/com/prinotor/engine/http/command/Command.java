/*
 * Base class for the request commands. Each command keeps its own context and handler, and all
 * commands share one static ExHttpClient.
 */
package com.prinotor.engine.http.command;

import android.content.Context;

import com.prinotor.engine.http.ExHttpClient;
import com.prinotor.engine.http.ExHttpResponseHandler;

public class Command {
	public final static String RETURN_CODE = "code";
	protected ExHttpResponseHandler mHandler;
	protected static ExHttpClient httpClient = null;
	protected String mUrl;
	protected Context mContext;

	public Command(Context context, ExHttpResponseHandler handler, String url) {
		mContext = context;
		mHandler = handler;
		// The client is built once, from the url of whichever command is constructed first. Later
		// commands reuse it, and their url argument is not stored.
		if (httpClient == null) {
			httpClient = new ExHttpClient(url);
		}
	}
}
