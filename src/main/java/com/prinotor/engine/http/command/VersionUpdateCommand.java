/*
 * Asks the server for update information with a GET to the update URL that carries no parameters.
 * The response goes to the handler given at construction.
 */
package com.prinotor.engine.http.command;

import android.content.Context;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新检查接口
 * 
 */
public class VersionUpdateCommand extends Command {

	private static final String API_TAG = "login";

	static String url = URL_Utils.ANDROIDUPDATE;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param handler
	 */
	public VersionUpdateCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	/**
	 * 执行方法
	 * 
	 */
	public void Excute() {
		// The map stays empty, so the GET carries no query parameters.
		Map<String, String> source = new HashMap<String, String>();
		 
		ExRequestParams params = new ExRequestParams(source);
		// This GET variant has no entity argument, so only the empty params are passed.
		httpClient.getAsync(mContext, url, null, params, mHandler);
	}
}
