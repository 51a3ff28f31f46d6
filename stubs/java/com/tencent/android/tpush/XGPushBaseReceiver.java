/*
 * Stand-in for the XG push SDK's receiver base class: the stand-in push manager broadcasts each
 * pass-through message (PUSH_MESSAGE) and each result (FEEDBACK: registration, unregistration, a
 * notification shown, a notification tapped) to the receiver the manifest declares, and this class
 * hands them to the callbacks the app overrides.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;

	static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content")));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			int errorCode = intent.getIntExtra("errorCode", SUCCESS);
			String type = intent.getStringExtra("type");
			if ("register".equals(type)) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
			} else if ("unregister".equals(type)) {
				onUnregisterResult(context, errorCode);
			} else if ("shown".equals(type)) {
				onNotifactionShowedResult(context,
						new XGPushShowedResult(intent.getStringExtra("title"), intent.getStringExtra("content")));
			} else if ("clicked".equals(type)) {
				onNotifactionClickedResult(context, new XGPushClickedResult(XGPushClickedResult.NOTIFACTION_CLICKED_TYPE));
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
