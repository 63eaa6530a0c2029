/*
 * Static helpers over the login state, which lives both in HjApplication fields and in shared
 * preferences under six keys. cacheUser writes both copies on login, and loadUser copies the
 * stored values back into the fields. removeUser deletes the keys and resets the fields to the
 * same -1 and null defaults that loadUser uses, so a logged-out state looks the same either way.
 * Login and logout also hand favorites over through FavorUtils and refresh the logger's basic
 * info. The button helpers pair a green or gray background with the enabled state.
 */
package com.ixvira.ffhj.mine.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Button;

import com.ixvira.core.QijiApplication;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.utils.PhoneUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.ThirdLoginData;
import com.ixvira.ffhj.mine.model.User;
import com.ixvira.ffhj.utils.FavorUtils;

public class UserUtils extends PhoneUtils {
    /**
     * Acts only when the state actually changes, so repeated calls leave the button untouched.
     */
    public static void enableButton(Button btn) {
        if (!btn.isEnabled()) {
            btn.setBackgroundResource(R.drawable.btn_bg_green);
            btn.setEnabled(true);
        }
    }

    public static void disableButton(Button btn) {
        if (btn.isEnabled()) {
            btn.setBackgroundResource(R.drawable.btn_bg_gray);
            btn.setEnabled(false);
        }
    }

    public static String getNick(QijiApplication application) {
        return getPreferences(application).getString(
                "REGIST_USER_NICK", "");
    }

    /**
     * An empty or null nick is ignored: neither the preference nor the field changes.
     */
    public static void cacheNick(HjApplication context, String nick) {
        SharedPreferences.Editor editor = getEditor(context);

        if (!TextUtils.isEmpty(nick)) {
            editor.putString("REGIST_USER_NICK", nick).commit();
            context.nickname = nick;
        }
    }

    /**
     * When user is null, third supplies the data and must be non-null. Fields are set first and
     * then persisted, so the stored nickname and phone are null whenever the source has none. Both
     * chained puts go to one editor and are saved by the single commit at the end.
     */
    public static void cacheUser(HjApplication context, User user, String sid,
                                 ThirdLoginData third) {

        context.loginTime = System.currentTimeMillis();

        SharedPreferences.Editor editor = getEditor(context);
        if (user != null) {
            context.userId = user.id;
            context.userPhone = user.phone;
            context.nickname = user.nickName;
            context.avatar = user.headIcon;
        } else {
            context.userId = third.userId;
            context.nickname = third.nickname;
            context.avatar = third.avatar;
            context.userPhone = third.phone;
        }
        context.sid = sid;

        editor.putString("REGIST_USER_NICK", context.nickname)
                .putString("LOGIN_USER_PHONE", context.userPhone);

        editor.putLong("LOGIN_USER_ID", context.userId)
                .putString("LOGIN_SESSION_ID", sid)
                .putLong("LOGIN_TIME", context.loginTime)
                .putString("LOGIN_AVATAR", context.avatar).commit();

        // 将本地收藏转到服务器
        FavorUtils.fillFavor(context);
        FavorUtils.clearDBFavors(false);

        // Called last, after the fields and preferences hold the new login.
        QijiLogger.resetBasicInfo(context);
    }

    /**
     * 启动时恢复 cacheUser 保存的登录信息
     */
    public static void loadUser(HjApplication context) {
        SharedPreferences prefs = getPreferences(context);
        // These -1 and null defaults match what removeUser writes, so with no stored login, userId
        // is -1 and sid is null.
        context.userId = prefs.getLong("LOGIN_USER_ID", -1);
        context.sid = prefs.getString("LOGIN_SESSION_ID", null);
        context.userPhone = prefs.getString("LOGIN_USER_PHONE", null);
        context.nickname = prefs.getString("REGIST_USER_NICK", null);
        context.avatar = prefs.getString("LOGIN_AVATAR", null);
        context.loginTime = prefs.getLong("LOGIN_TIME", -1);
    }

    /**
     * Returns -1 when nobody is logged in, as set by loadUser and removeUser.
     */
    public static long getUserId(HjApplication context) {
        return context.userId;
    }

    public static String getAvatar(HjApplication context) {
        return context.avatar;
    }

    /**
     * 移除本地用户信息
     *
     * @param context
     */
    public static void removeUser(HjApplication context) {
        // The same six keys that cacheUser writes, so a later loadUser yields the logged-out
        // defaults.
        getEditor(context).remove("LOGIN_USER_PHONE")
                .remove("LOGIN_USER_ID")
                .remove("LOGIN_SESSION_ID")
                .remove("LOGIN_AVATAR")
                .remove("REGIST_USER_NICK")
                .remove("LOGIN_TIME").commit();

        context.userId = -1;
        context.userPhone = null;
        context.sid = null;
        context.avatar = null;
        context.nickname = null;
        context.loginTime = -1;

        /* 清空服务器收藏，填充本地收藏 */
        FavorUtils.clearServerFavors();
        FavorUtils.fillFavor(context);

        QijiLogger.resetBasicInfo(context);
    }

    /**
     * 是否推送消息
     *
     * @param hjApplication
     */
    public static boolean isPushMsg(HjApplication hjApplication) {
        // Uses the same key and default (true) as the push switch in SettingActivity, so push
        // counts as on until the user turns it off.
        return getPreferences(hjApplication).getBoolean(
                "umeng_auto_push", true);
    }
}
