/*
 * Application subclass whose public fields hold session and device values;
 * QijiLogger.resetBasicInfo reads four of them.
 */
package com.ixvira.core;

import android.app.Application;

public class QijiApplication extends Application {
    public static String osVersion;

    public String serviceHost;
    public long userId = -1;
    public String sid;
    public String uuid;
    public String channel;
    public String appVersionName;
    public String deviceInfo;
}
