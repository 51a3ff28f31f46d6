/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), and the stand-in for
 * WeChat itself, which is not on the device. It is a billing stand-in: a payment request (PayReq) is
 * answered UNPAID (errCode -2, cancelled by the user) by starting <package>.wxapi.WXPayEntryActivity with
 * the answer in its extras, which the activity reads back with IWXAPI.handleIntent. Only test code may
 * make it answer paid (testAnswerPaid). A share request (SendMessageToWX.Req) is accepted.
 * Every request sent is recorded in sentRequests.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** TEST USE ONLY: true makes payment requests answer paid (errCode 0). Defaults to false; no app code sets it. */
	public static volatile boolean testAnswerPaid = false;

	/** Every request sent through any IWXAPI, oldest first. */
	public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

	private static final String EXTRA_ERR_CODE = "wxstandin_errCode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {

		/** Kept as given: it may be an activity whose constructor is still running. */
		private final Context mContext;

		Api(Context context) {
			mContext = context;
		}

		/** Accepted: there is no WeChat app to register with. */
		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sentRequests.add(req);
			if (req instanceof PayReq) {
				boolean paid = testAnswerPaid;
				String pkg = mContext.getPackageName();
				Intent answer = new Intent();
				answer.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				answer.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
				if (!(mContext instanceof Activity)) {
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				mContext.startActivity(answer);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
			handler.onResp(resp);
			return true;
		}
	}
}
