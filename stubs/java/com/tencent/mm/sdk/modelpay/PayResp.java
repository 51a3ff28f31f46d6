/*
 * Stand-in for the WeChat open SDK's PayResp (com.tencent.mm.sdk.modelpay): the outcome of a PayReq,
 * delivered to <package>.wxapi.WXPayEntryActivity.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
