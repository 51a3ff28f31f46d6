/*
 * Stand-in for the WeChat open SDK's BaseResp (com.tencent.mm.sdk.modelbase): WeChat's answer to a
 * request. errCode 0 is success; -2 is "cancelled by the user".
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
}
