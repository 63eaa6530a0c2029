package com.umeng.socialize.sso;

import android.content.Intent;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): a platform's sign-in for sharing; nothing to sign in to here. */
public abstract class UMSsoHandler {

    /**
     * Registers nothing, unlike the Umeng SDK, which adds the platform.
     */
    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
