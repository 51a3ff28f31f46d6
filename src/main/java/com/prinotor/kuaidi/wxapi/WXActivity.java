/*
 * Base activity for WeChat payment. startPay asks the server, through GenPayreqCommand, for signed
 * payment parameters for the order id stored in preferences. On an errorCode of "200", the
 * returned data object is copied into a PayReq and sent to WeChat through msgApi. The outcome
 * comes back as a broadcast whose action is the package name plus ".wx"; CommandReceiver turns it
 * into a call to handleWeiXinPayResult with the integer "code" extra. OnActCreate must run before
 * startPay, because it registers that receiver and the app id.
 */
package com.prinotor.kuaidi.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.GenPayreqCommand;
import com.prinotor.kuaidi.BaseActivity;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付的公用类。通过服务器生成支付信息，先调用startPay()获取支付信息。
 *
 */
public class WXActivity extends BaseActivity {
	// IWXAPI 是第三方app和微信通信的openapi接口
	final IWXAPI msgApi = WXAPIFactory
			.createWXAPI(this, null);
	String callBack;
	Map<String, String> resultunifiedorder;
	StringBuffer sb;
	String money = "0";
	PayReq req;
	CommandReceiver receiver = new CommandReceiver();

	/* 接收支付结果广播接收器 */
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			// Only the app-specific action is handled; a missing code extra is passed on as -1.
			if (intent.getAction().equalsIgnoreCase(getPackageName() + ".wx")) {
				int code = intent.getIntExtra("code", -1);
				handleWeiXinPayResult(code);
			}
		}
	}

	@Override
	public int getLayout() {
		return 0;
	}
	@Override
	public void OnViewClick(View v) {
		
	}
	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(getPackageName() + ".wx");

		// Not exported on API 33 and above: only this app's broadcasts reach it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentfilter);
		}
		req = new PayReq();
		sb = new StringBuffer();
		// Registers APP_ID with the SDK before any request is sent; sendPayReq repeats the
		// registration before each send.
		msgApi.registerApp(Constants.APP_ID);
	}

	/**
	 * 生成预订单,获取参数
	 */
	protected void startPay(String total_fee, String callBack) {
		// The order id comes from the "orderId" preference, or an empty string if it is unset,
		// rather than from a parameter.
		String orderId=(String)SharedPreferencesUtils.getParam(this,"orderId", "");
		genPayreq(orderId,total_fee);
	}

 
	/**
	 * json数据转换为PayReq
	 */
	private void genPayReq(JSONObject jsonobj) {
		if (req == null)
			req = new PayReq();
		// optString gives an empty string for any missing key, so a partial response still builds
		// a request instead of throwing. The prepay id is read from the lower-case key "prepayid",
		// while the other keys are camel case.
		req.sign = jsonobj.optString("sign");
		req.appId = jsonobj.optString("appId");
		req.timeStamp = jsonobj.optString("timeStamp");
		req.prepayId = jsonobj.optString("prepayid");
		req.partnerId = jsonobj.optString("partnerId");
		req.nonceStr = jsonobj.optString("nonceStr");
		// packageValue is a fixed value and is not taken from the response.
		req.packageValue = "Sign=WXPay";
		sendPayReq();
	}

	/**
	 * 调用微信接口
	 */
	private void sendPayReq() {
		msgApi.registerApp(Constants.APP_ID);
		msgApi.sendReq(req);
	}

	/**
	 * 处理完成,重写此方法来获得支付结果
	 */
	protected void handleWeiXinPayResult(int code) {
		Log.e("WXActivity ", "handleWeiXinPayResult    code=" + code);
	}

	private void genPayreq(String orderId, String price) {
		// The loading dialog is dismissed in both onSuccess and onFailure. A JSONException after
		// dismissal is only printed, so the user sees no message.
		showLodingDialog(this);
		GenPayreqCommand command = new GenPayreqCommand(this,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						dissMissDialog();
						try {
							JSONObject json = new JSONObject(content);
							// Only an errorCode equal to the string "200" goes on to payment; any
							// other value shows the server's message as a toast.
							if (json.optString("errorCode").equals("200")) {
								JSONObject jsonData = json.optJSONObject("data");
								genPayReq(jsonData);
							} else {
								String message =json.optString("message");
								ToastUtil.show(WXActivity.this, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dissMissDialog();
						ToastUtil.show(WXActivity.this, "网络不好T_T");
					}

				});
		// Sends the order id and price; the response is handled asynchronously by the handler
		// above.
		command.Excute(orderId, price);
	}

}
