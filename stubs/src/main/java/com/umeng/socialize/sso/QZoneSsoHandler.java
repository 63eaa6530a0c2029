package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng social SDK (com.umeng.socialize): the QZone platform. */
public class QZoneSsoHandler extends UMSsoHandler {
    /**
     * Ignores the app id and key the Umeng SDK uses.
     */
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
