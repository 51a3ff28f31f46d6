/*
 * Stand-in for the XG push SDK's notification-shown result. The stand-in service only sends
 * pass-through messages and shows no notifications, so it never produces one.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private final String title, content;

	XGPushShowedResult(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
