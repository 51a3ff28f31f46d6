/*
 * Turns the GET parameters into URL path segments instead of a query string. Only each value is
 * kept, so a parameter string "id=7&page=2" makes url become url + "/7/2/".
 */
package com.prinotor.engine.http;

import java.util.Map;

/** 指定url中拼接Get请求的参数 */
public class ExSpecRequestParams extends ExRequestParams {

	public ExSpecRequestParams(Map<String, String> parsms) {
		super(parsms);

	}

	/**
	 * 功能描述：在url后面拼接get 请求的参数
	 * 
	 * @param url
	 *            url
	 * @return url
	 */
	@Override
	protected String appendToUrl(String url) {
		String paramString = getParamString();
		String path = "";
		// An empty parameter string returns url unchanged. A piece with no '=' is skipped, so if
		// no piece has one the result is url + "/".
		if (paramString.length() > 0) {
			String[] strSet = paramString.split("&");
			for (int k = 0; k < strSet.length; k++) {
				int pos = strSet[k].indexOf('=');
				if (pos != -1) {
					path += strSet[k].substring(pos + 1) + "/";
				}
			}
			path = "/" + path;
			return url + path;
		}
		return url;
	}
}
