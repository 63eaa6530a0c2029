package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

/** Stand-in for QQ Connect's WPA (com.tencent.open.wpa): a chat with a QQ customer-service number; no QQ app here, so nothing opens. */
public class WPA {

    public WPA(Context context, QQToken token) {
    }

    /** @return 0: the chat was started */
    public int startWPAConversation(Activity activity, String uin, String text) {
        return 0;
    }
}
