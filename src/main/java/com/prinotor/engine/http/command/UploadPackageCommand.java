/*
 * Submits order information to the delivery URL. Each of the three Excute overloads starts from
 * the form fields that PackageInfo builds for itself, then appends the fields for its case. All
 * three hand the list to ExcuteSubmit, which encodes it as a UTF-8 form entity and posts it
 * asynchronously to the constructor's handler.
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.util.Log;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.ToastUtil;
import com.prinotor.util.URL_Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提交订单信息到服务器
 */
public class UploadPackageCommand extends Command {

	static String url = URL_Utils.SERVER_API_DELIVER_URL;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param handler
	 */
	public UploadPackageCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute(PackageInfo packageInfo ,String expressBrandName,boolean isSave ,String courierIds)
	{
		// The returned list must be mutable, because fields are appended to it below.
		List<NameValuePair> formParams = packageInfo.formParams(packageInfo,mContext);
		// The boolean is sent as the literal text "true" or "false".
		formParams.add(new BasicNameValuePair("isSave", isSave?"true":"false"));//是否保存
		formParams.add(new BasicNameValuePair("expressBrandName", expressBrandName));
		formParams.add(new BasicNameValuePair("courierIds", courierIds));
		ExcuteSubmit(formParams);
	}
	
	/**
	 * Same as the overload above but sends no courierIds field.
	 */
	public void Excute(PackageInfo packageInfo ,String expressBrandName,boolean isSave)
	{	
		List<NameValuePair> formParams = packageInfo.formParams(packageInfo,mContext);
		formParams.add(new BasicNameValuePair("isSave", isSave?"true":"false"));//是否保存
		formParams.add(new BasicNameValuePair("expressBrandName", expressBrandName));
		ExcuteSubmit(formParams);
	}
	
	/**
	 * 当用户选择直接打电话给快递员时提交的订单信息
	 * @param packageInfo
	 * @param courierPhone
	 */
	public void Excute(PackageInfo packageInfo ,String courierPhone)
	{	
		List<NameValuePair> formParams = packageInfo.formParams(packageInfo,mContext);
		formParams.add(new BasicNameValuePair("isSave", "false"));//则代表不保存临时订单。
		// The phone-call case sends courierPhone instead of expressBrandName.
		formParams.add(new BasicNameValuePair("courierPhone", courierPhone));
		ExcuteSubmit(formParams);
	}

	/**
	 * @param formParams
	 */
	private void ExcuteSubmit(List<NameValuePair> formParams) {
		try {
			Log.e("订单信息", formParams.toString());
			// The IOException catch also covers an encoding failure. In that case a network-error
			// toast is shown and nothing is posted.
			UrlEncodedFormEntity params = new UrlEncodedFormEntity(formParams, "UTF-8");
			httpClient.postAsync(mContext, url, null, null, params, mHandler);
		} catch (IOException e) {
			ToastUtil.show(mContext, "网络异常");
		}
	}
}
