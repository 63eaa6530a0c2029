package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): the WeChat platform (Moments when set to circle). */
public class UMWXHandler extends UMSsoHandler {
    /**
     * Ignores the WeChat app id and secret, unlike the Umeng SDK.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
    }
}
