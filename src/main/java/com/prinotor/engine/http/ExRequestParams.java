package com.prinotor.engine.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters built from a map. Entries with a null key or value are dropped; the rest
 * are sent UTF-8 url-encoded, as a form body for POST or as a query string for GET.
 */
public class ExRequestParams {
	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

	public ExRequestParams(Map<String, String> source) {
		if (source != null) {
			for (Map.Entry<String, String> entry : source.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					urlParams.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	/** "k1=v1&k2=v2", keys and values url-encoded in UTF-8. */
	protected String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/** The url with the parameters appended as a query string (unchanged when there are none). */
	protected String appendToUrl(String url) {
		String paramString = getParamString();
		if (paramString.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + paramString;
	}
}
