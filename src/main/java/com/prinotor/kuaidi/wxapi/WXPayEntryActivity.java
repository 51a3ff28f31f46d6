/*
 * Receives the payment result from the WeChat SDK, passes it on as a broadcast and then closes.
 * handleIntent runs from onCreate, and from onNewIntent when the activity is reused, and it calls
 * onResp. Requests that reach onReq are ignored.
 */
package com.prinotor.kuaidi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回到这里，转成广播 "<包名>.wx"（extra "code" 为 errCode）交给等待的 WXActivity。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// The action is built from the package name, so a receiver must register for that same
		// string.
		Intent intent = new Intent(getPackageName() + ".wx");
		intent.putExtra("code", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
