/*
 * Requests payment parameters for an order. orderId and total_fee are sent as a UTF-8 url-encoded
 * form entity instead of through ExRequestParams, which is why postAsync gets null for params.
 */
package com.prinotor.engine.http.command;

import android.content.Context;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.util.URL_Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GenPayreqCommand extends Command {
	static String url = URL_Utils.GENPAYREQ;

	public GenPayreqCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute(String orderId, String price) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orderId", orderId));
		// price is sent as the caller gave it, with no unit conversion here.
		params.add(new BasicNameValuePair("total_fee", price));
		UrlEncodedFormEntity entity;
		try {
			// UTF-8 is a standard Java charset, so the catch branch is not expected to run. If it
			// did, nothing would be posted and the handler would not be called.
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpClient.postAsync(mContext, url, null, null, entity, mHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
