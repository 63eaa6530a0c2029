package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/** Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer to a request. */
public abstract class BaseResp implements Serializable {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }
}
