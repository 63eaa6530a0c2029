package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/** Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer to a request. */
public abstract class BaseResp implements Serializable {
    public int errCode;

    /**
     * Only two codes here; WeChat's SDK also defines others, such as ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
