/* Stand-in for the XG push SDK's operation callback: told the outcome of registerPush. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
