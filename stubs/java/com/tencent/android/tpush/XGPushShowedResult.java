/*
 * Stand-in for the XG push SDK's notification-shown result: the title and content of a notification
 * message that the stand-in push manager has shown.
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
