/*
 * Reports a finished payment by posting the order id, the caller's shipper id and the stored user
 * id as a UTF-8 URL-encoded form entity in an asynchronous POST.
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.util.Log;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.URL_Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 支付完成
 */
public class PaidedCommand extends Command {

	static String url = URL_Utils.PAIDED;

	public PaidedCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute(String orderId,String shipperId) {

		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("shipperId", shipperId));
		formParams.add(new BasicNameValuePair("orderId", orderId));
		// zmUid defaults to an empty string when it is absent from preferences.
		String zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		formParams.add(new BasicNameValuePair("zmuaID", zmUid));
		Log.e("支付前调用UID","支付前调用UID："+zmUid);
		// If creating the entity throws, the exception is logged at debug level and no request
		// goes out, so the handler is never called.
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams,
					"UTF-8");
			httpClient.postAsync(mContext, url, null, null, entity, mHandler);
		} catch (IOException e) {
			Log.d("excute", "error : ", e);
		}
	}

}
