/*
 * Uploads one HContact to the server as the user's default address. Excute builds an ordered list
 * of name-value pairs from the contact's fields and adds the shipper ID and the device identifier.
 * It encodes the list as a UTF-8 URL-encoded form entity and posts it asynchronously. Including
 * the contact's id makes the request edit an existing address; leaving it out adds a new one.
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.util.Log;

import com.prinotor.contact.model.HContact;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.URL_Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传默认地址
 */
public class UploadContactCommand extends Command {

	private static String URL = URL_Utils.UPLOADCONTACT;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param handler
	 */
	public UploadContactCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, URL);
	}

	public void Excute(HContact defultHContact) {
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		// Only a non-empty id is sent, so a contact with a null or empty id produces a request
		// with no id field at all.
		String adress_id = defultHContact.getAdress_id();//id存在说明是修改地址信息
		if(!StringUtils.empty(adress_id))
		{
			formParams.add(new BasicNameValuePair("id", adress_id));
		}
		 
		String shipperId = ZMApplication.getInstance().getUserInfo()
				.getShipperId();// 取得用户账户的shipperId
		// 客户端设备唯一标识
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext,
				"zmUid", "");
		Log.e("添加默认地址接口", "添加默认地址接口:" + zmUid);
		formParams.add(new BasicNameValuePair("shipperId", shipperId));
		formParams.add(new BasicNameValuePair("zmuaID", zmUid));
		
		
		formParams.add(new BasicNameValuePair("address_name", defultHContact.getAdress_name()));
		formParams.add(new BasicNameValuePair("address_phone", defultHContact.getAdress_phone()));
		formParams.add(new BasicNameValuePair("province", defultHContact.getAdress_province()));
		formParams.add(new BasicNameValuePair("city", defultHContact.getAdress_city()));
		formParams.add(new BasicNameValuePair("district", defultHContact.getAdress_district()));
		formParams.add(new BasicNameValuePair("address", defultHContact.getAdress_address()));
		formParams.add(new BasicNameValuePair("houseNum", defultHContact.getAdress_ahousenum()));
		formParams.add(new BasicNameValuePair("postalCode", defultHContact.getAdress_poscode()));
		// Coordinates are always sent as the literal "0.0", whatever the contact holds.
		formParams.add(new BasicNameValuePair("longitude", "0.0"));
		formParams.add(new BasicNameValuePair("latitude", "0.0"));
		//isDefault为1时表示服务器更新“默认”地址；
		formParams.add(new BasicNameValuePair("isDefault", "1"));
		try {
			Log.e("上传服务器默认地址信息", "地址信息  " +formParams.toString());
			// UTF-8 makes non-ASCII address text percent-encoded as its UTF-8 bytes. The checked
			// exception cannot occur for UTF-8 on Java, but if it were thrown, nothing would be
			// posted and only a stack trace would be printed.
			UrlEncodedFormEntity params = new UrlEncodedFormEntity(formParams, "UTF-8");
			// The entity goes in the fifth argument and the params slot is null.
			httpClient.postAsync(mContext, URL, null, null, params, mHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
