package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for QQ Connect (com.tencent.tauth.Tencent): there is no QQ app here, so login signs in at once as this device's
 * QQ user (an openid kept in the app's preferences) with a fresh access token, and answers the listener's onComplete.
 */
public class Tencent {
    private final SharedPreferences prefs;
    private final QQToken token = new QQToken();
    private String accessToken;

    private Tencent(Context context) {
        prefs = context.getSharedPreferences("tencent_stub", Context.MODE_PRIVATE);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String openid = prefs.getString("openid", null);
        if (openid == null) {
            openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openid).commit();
        }
        accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        try {
            listener.onComplete(new JSONObject().put("openid", openid).put("access_token", accessToken).put("expires_in", "7776000"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
    }
}
