package com.prinotor.zhifubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.PaidedCommand;
import com.prinotor.kuaidi.TransionDoneActivity;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.ToastUtil;

/**
 * Pays the current order (pref "orderId") with Alipay. The pay task runs on a worker thread; its
 * result string carries "resultStatus={9000}" when paid. A paid order is reported to the server
 * (shipper/paided) and the deal-done screen opens, as for WeChat Pay; otherwise a toast says why.
 */
public class ZhifubaoHelper {
	private static final String RESULT_PAID = "9000";
	private static final String RESULT_CONFIRMING = "8000";
	private final Activity activity;

	public ZhifubaoHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param price               amount in yuan, "x.yy"
	 * @param notifyUrl           server address Alipay notifies of the payment
	 * @param isSupportingWriting "true" when the courier fills in the waybill
	 */
	public void pay(String price, String notifyUrl, String isSupportingWriting) {
		final String orderId = (String) SharedPreferencesUtils.getParam(activity, "orderId", "");
		final String orderInfo = "out_trade_no=\"" + orderId + "\""
				+ "&subject=\"快递运费\""
				+ "&body=\"" + isSupportingWriting + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handleResult(resultStatus(result), orderId);
					}
				});
			}
		}).start();
	}

	private void handleResult(String status, String orderId) {
		if (RESULT_PAID.equals(status)) {
			tellServerPaid(orderId);
		} else if (RESULT_CONFIRMING.equals(status)) {
			ToastUtil.show(activity, "支付结果确认中");
		} else {
			ToastUtil.show(activity, "支付失败");
		}
	}

	private void tellServerPaid(String orderId) {
		PaidedCommand command = new PaidedCommand(activity, new ExHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				activity.startActivity(new Intent(activity, TransionDoneActivity.class));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ToastUtil.show(activity, "支付失败");
			}
		});
		command.Excute(orderId, ZMApplication.getInstance().getUserInfo().getShipperId());
	}

	/** The value of "resultStatus={...}" in the pay result, or "" when absent. */
	private static String resultStatus(String result) {
		String key = "resultStatus={";
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = result.indexOf('}', start);
		return end < 0 ? "" : result.substring(start, end);
	}
}
