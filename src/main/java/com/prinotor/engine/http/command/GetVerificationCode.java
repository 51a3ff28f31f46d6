/*
 * Asks the server to send a verification code to a phone number. The number goes in a UTF-8
 * url-encoded form body rather than through ExRequestParams.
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

/**
 * 获取验证码
 * 
 */
public class GetVerificationCode extends Command {
	/**
	 * This constant is handed to the base constructor, which uses it only if this is the first
	 * command created, and it is also the url posted to.
	 */
	private static final String URL = URL_Utils.GETVERIFICATIONCODE;

	public GetVerificationCode(Context context, ExHttpResponseHandler handler) {
		super(context, handler, URL);
	}

	public void Excute(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			// This line is only reached when the entity was built, so an encoding failure means no
			// request and no handler callback.
			httpClient.postAsync(mContext, URL, null, null, entity, mHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
