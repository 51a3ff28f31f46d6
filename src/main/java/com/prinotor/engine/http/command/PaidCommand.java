/*
 * Submits payment requests to one payment address as URL-encoded UTF-8 form entities, rather than
 * the request-params object the sibling commands use. The three entry points differ in the user id
 * and channel they send. The three-argument Excute reads the user id from preferences and may add
 * a coupon, the two-argument one takes the user id from the application singleton, and ExcuteCanel
 * sends the channel "Cash". If building the entity throws, the error is only logged and no request
 * goes out.
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.util.Log;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.URL_Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class PaidCommand extends Command {

	public PaidCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, URL_Utils.SERVER_API_PAID_URL);

	}

	public void Excute(String orderId , String couponId, String isSupportingWriting) {
		String url = URL_Utils.SERVER_API_PAID_URL;
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("isSupportingWriting",isSupportingWriting));
		formParams.add(new BasicNameValuePair("orderId", orderId));
		String zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		Log.e("支付前调用UID","支付前调用UID："+zmUid);
		formParams.add(new BasicNameValuePair("zmuaID", zmUid));
		// An empty channel is still sent as a field; only ExcuteCanel fills it with a value.
		formParams.add(new BasicNameValuePair("channel", ""));
		// couponId is added only when StringUtils.empty reports it non-empty, so otherwise the
		// server receives no couponId key at all.
		if (!StringUtils.empty(couponId)) {
			formParams.add(new BasicNameValuePair("couponId", couponId));
		}

		try {
			Log.e("支付前时使用",formParams.toString());
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams,
					"UTF-8");
			httpClient.postAsync(mContext, url, null, null, entity, mHandler);
		} catch (IOException e) {
			Log.d("excute", "error : ", e);
		}
	}

	public void Excute(String orderId, String isSupportingWriting) {
		String url = URL_Utils.SERVER_API_PAID_URL;
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("isSupportingWriting",isSupportingWriting));
		formParams.add(new BasicNameValuePair("orderId", orderId));
		// This overload reads the user id from the application singleton rather than from
		// preferences.
		formParams.add(new BasicNameValuePair("zmuaID", ZMApplication
				.getInstance().getAppUid()));
		formParams.add(new BasicNameValuePair("channel", ""));
		try {
			Log.e("支付前时使用",formParams.toString());
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams,
					"UTF-8");
			httpClient.postAsync(mContext, url, null, null, entity, mHandler);
		} catch (IOException e) {
			Log.d("excute", "error : ", e);
		}
	}

	public void ExcuteCanel(String orderId, String isSupportingWriting) {
		String url = URL_Utils.SERVER_API_PAID_URL;
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("isSupportingWriting",isSupportingWriting));
		formParams.add(new BasicNameValuePair("orderId", orderId));
		formParams.add(new BasicNameValuePair("zmuaID", ZMApplication
				.getInstance().getAppUid()));
		// The form matches the two-argument Excute except for the channel value "Cash".
		formParams.add(new BasicNameValuePair("channel", "Cash"));
		try {
			Log.e("支付前时使用",formParams.toString());
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams,
					"UTF-8");
			httpClient.postAsync(mContext, url, null, null, entity, mHandler);
		} catch (IOException e) {
			Log.d("excute", "error : ", e);
		}
	}
}
