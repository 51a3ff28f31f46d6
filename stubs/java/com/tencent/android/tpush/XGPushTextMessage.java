/* Stand-in for the XG push SDK's pass-through (text) message. */
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String content;

	XGPushTextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
