/*
 * Stand-in for the WeChat open SDK's IWXAPIEventHandler (com.tencent.mm.sdk.openapi): implemented by the
 * app's <package>.wxapi entry activities, which pass their intent to IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	/** A request from WeChat; the stand-in sends none. */
	void onReq(BaseReq req);

	/** WeChat's answer to a request the app sent. */
	void onResp(BaseResp resp);
}
