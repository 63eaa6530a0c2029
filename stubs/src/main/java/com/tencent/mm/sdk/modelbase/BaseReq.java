package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK (com.tencent.mm.sdk): a request sent to WeChat. */
public abstract class BaseReq {
    public String openId;
}
