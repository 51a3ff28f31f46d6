/*
 * Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Set by the caller so it can tell the answer to this request apart. */
	public String transaction;
}
