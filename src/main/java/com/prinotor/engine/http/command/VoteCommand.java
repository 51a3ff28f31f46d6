/*
 * Posts a vote made of politeness, speed and evaluation values to a URL the caller supplies.
 * Unlike commands with a fixed static URL, each instance keeps its own.
 */
package com.prinotor.engine.http.command;

import android.content.Context;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 投票操作
 * 
 */
public class VoteCommand extends Command {

	String url;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param handler
	 * @param url
	 */
	public VoteCommand(Context context, ExHttpResponseHandler handler,
			String url) {
		super(context, handler, url);
		// Excute posts to this per-instance value.
		this.url = url;
	}

	/**
	 * 执行方法
	 * 
	 * @param polite
	 * @param speed_fast
	 * @param evaluation
	 */
	public void Excute(String polite, String speed_fast, String evaluation) {
		Map<String, String> source = new HashMap<String, String>();
		// Only the three given values are sent; no shipper or device identifier is added.
		source.put("polite", polite);
		source.put("speed_fast", speed_fast);
		source.put("evaluation", evaluation);
		ExRequestParams params = new ExRequestParams(source);
		httpClient.postAsync(mContext, url, null, params, null, mHandler);
	}

}
