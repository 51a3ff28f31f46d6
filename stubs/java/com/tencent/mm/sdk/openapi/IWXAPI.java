/*
 * Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's channel to WeChat.
 * Made by WXAPIFactory.createWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Rebuilds the answer that an entry activity was started with and hands it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
