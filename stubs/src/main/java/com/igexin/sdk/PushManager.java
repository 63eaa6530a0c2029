package com.igexin.sdk;

import android.content.Context;

/** Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): no push service here, so turning push on or off does nothing. */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void turnOnPush(Context context) {
    }

    public void turnOffPush(Context context) {
    }
}
