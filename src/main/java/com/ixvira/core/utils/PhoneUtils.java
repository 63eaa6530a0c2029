/*
 * Default SharedPreferences accessors plus a once-per-version launch check that stores the last
 * seen versionCode.
 */
package com.ixvira.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PhoneUtils {
    private static final String KEY_VERSION_CODE = "APP_VERSION_CODE";

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * 安装或升级后的第一次启动返回 true，并记下当前版本
     */
    public static boolean isNewVersion(Context context) {
        int current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // If the package lookup fails, 0 is stored as the version, so the check still returns
            // true just once.
            current = 0;
        }
        // The -1 default never equals a real code, so a fresh install returns true; e.g. stored 12
        // and current 13 returns true and writes 13, and the next call returns false.
        if (getPreferences(context).getInt(KEY_VERSION_CODE, -1) == current) {
            return false;
        }
        // commit writes synchronously before returning.
        getEditor(context).putInt(KEY_VERSION_CODE, current).commit();
        return true;
    }
}
