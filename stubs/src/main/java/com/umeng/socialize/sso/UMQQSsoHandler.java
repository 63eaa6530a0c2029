package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): the QQ platform. */
public class UMQQSsoHandler extends UMSsoHandler {
    /**
     * Ignores the app id and key the Umeng SDK uses.
     */
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
