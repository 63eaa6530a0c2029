package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK (com.tencent.mm.sdk): the answer to a PayReq (errCode 0 paid, -2 cancelled). */
public class PayResp extends BaseResp {
}
