/*
 * Stand-in for the WeChat open SDK's SendMessageToWX (com.tencent.mm.sdk.modelmsg): sharing a message
 * to a WeChat chat (scene WXSceneSession).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		/** Share to a chat. */
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;

		public int scene;
	}
}
