package com.prinotor.engine.http;

import org.apache.http.Header;

/**
 * Callbacks of one request, always delivered on the main thread. The client calls
 * onSuccess(int, Header[], String) for a 2xx reply; by default it passes on to
 * onSuccess(int, String), which passes on to onSuccess(String). Any other reply or an I/O
 * error calls onFailure(Throwable, String) with the error and the body ("" when there is none).
 */
public class ExHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onSuccess(int statusCode, Header[] headers, String content) {
		onSuccess(statusCode, content);
	}

	public void onFailure(Throwable error, String content) {
	}
}
