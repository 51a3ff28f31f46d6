/*
 * Asks which courier companies can handle a waybill number. It sends a GET whose url is
 * URL_Utils.GETCOMPANYBYORDERID with the number appended directly.
 */
package com.prinotor.engine.http.command;

import android.content.Context;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 运单号获取可用快递公司接口
 * 
 */
public class GetCompanyByOrderIdCommand extends Command {
	static String url = URL_Utils.GETCOMPANYBYORDERID;

	public GetCompanyByOrderIdCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute(String orderNum) {
		Map<String, String> params = new HashMap<String, String>();
		ExRequestParams rp = new ExRequestParams(params);
		// orderNum is appended with no separator or encoding, so the url with "123" appended is
		// what gets requested; the params object comes from an empty map.
		httpClient.getAsync(mContext, url + orderNum, null, rp, mHandler);
	}
}
