/*
 * Stand-in for the XG push SDK's notification-click result: what happened to a notification that
 * the stand-in push manager showed (a tap gives NOTIFACTION_CLICKED_TYPE).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	public static final int NOTIFACTION_CLICKED_TYPE = 0;
	public static final int NOTIFACTION_DELETED_TYPE = 2;

	private final int actionType;

	XGPushClickedResult(int actionType) {
		this.actionType = actionType;
	}

	public int getActionType() {
		return actionType;
	}
}
