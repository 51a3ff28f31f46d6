/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), and for the Alipay app, which is not on
 * the device. It is a billing stand-in: pay() answers UNPAID, with the result string
 * "resultStatus={6001};memo={用户取消支付};result={}" (6001: cancelled by the user). Only test code may
 * make it answer paid (testAnswerPaid): "resultStatus={9000};memo={};result={<orderInfo>}".
 * Like the real one it is meant to be called off the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** TEST USE ONLY: true makes pay() answer paid (resultStatus 9000). Defaults to false; no app code sets it. */
	public static volatile boolean testAnswerPaid = false;

	public PayTask(Activity activity) {
	}

	/** Pays the signed order; returns the result string described above. */
	public String pay(String orderInfo) {
		if (testAnswerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消支付};result={}";
	}
}
