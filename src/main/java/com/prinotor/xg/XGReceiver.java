/*
 * Handles push-service callbacks. A registration token that differs from the one in DataCenter
 * replaces it and is saved under "token" in the default SharedPreferences. A text message is
 * rebroadcast as an Intent whose action is the package name plus ".command", with the raw content
 * in the "cmd" extra. A clicked notification opens WaitingExpressActivity, while the other
 * callbacks only log or do nothing.
 */
package com.prinotor.xg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.prinotor.kuaidi.WaitingExpressActivity;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.kuaidi.common.DataCenter;

public class XGReceiver extends XGPushBaseReceiver {
	private static final String TAG = "KuaidiPushReceiver";

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		Log.d(TAG, "onRegisterResult");
		// Writes only when the token changes, and DataCenter's token must be non-null because
		// equals is called on it; commit writes the value synchronously.
		if (!DataCenter.getInstance().token.equals(message.getToken())) {
			DataCenter.getInstance().token = message.getToken();
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(ZMApplication.getInstance());
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("token", DataCenter.getInstance().token);
			editor.commit();
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		Log.d(TAG, "onUnregisterResult");
		// Returns early on a null context; success and failure differ only in the logged text.
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "onUnregisterResult";
		} else {
			text = "onUnregisterResult error:" + errorCode;
		}
		Log.d(TAG, text);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(TAG, text);
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
		String push_content = xgPushTextMessage.getContent();
		Intent intent = new Intent();
		// The action comes from the receiving package name, so the package com.x gives
		// com.x.command; receivers read the push text from "cmd".
		intent.setAction(context.getPackageName() + ".command");
		intent.putExtra("cmd", push_content);
		context.sendBroadcast(intent);
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		// Only the clicked type starts an activity; a deleted notification is ignored.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			String text = "通知被打开 :" + message;
			Log.e("通知被打开 :", text);		
			Intent intent = new Intent(context, WaitingExpressActivity.class);
			// NEW_TASK lets a receiver context start the activity, and CLEAR_TOP removes any
			// activities above an existing WaitingExpressActivity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {

		}
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		// With a null context or result, the method only logs and returns.
		if (context == null || notifiShowedRlt == null) {
			Log.d(TAG, "Cannot show notification");
			return;
		}
		Log.d(TAG, "MSG.TITLE : " + notifiShowedRlt.getTitle());
		Log.d(TAG, "MSG.CONTENT : " + notifiShowedRlt.getContent());
	}

}
