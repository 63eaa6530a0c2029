/*
 * Writes page-view, click and error records as single lines to the platform log under one tag,
 * each ending with user and device info cached from QijiApplication. Page-view and click writes
 * take a refer from a shared counter and return it, so a later record can point back to this one
 * through its refer field.
 */
package com.ixvira.core.log;

import android.content.Context;
import android.util.Log;

import com.ixvira.core.QijiApplication;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 行为日志：写到 android.util.Log
 */
public class QijiLogger {
    private static final String TAG = "QijiLogger";
    /**
     * Shared by both writeLog overloads, so refers are unique across pv and click records in a
     * process; AtomicLong keeps them unique across threads.
     */
    private static final AtomicLong seq = new AtomicLong();
    /**
     * Empty until resetBasicInfo runs, so earlier lines carry no user info.
     */
    private static String basicInfo = "";

    /**
     * Random UUID with its hyphens removed, giving 32 hex characters.
     */
    public static String buildEventId(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 更新日志中的用户和设备信息（登录、退出后调用）
     */
    public static void resetBasicInfo(QijiApplication app) {
        basicInfo = "userId=" + app.userId + " uuid=" + app.uuid + " channel=" + app.channel
                + " version=" + app.appVersionName;
    }

    /**
     * @return 本条日志的 refer，供后续页面引用
     */
    public static String writeLog(LogPvModel pv) {
        // e.g. pageName "home" on the third write in the process gives "home_3".
        String refer = pv.pageName + "_" + seq.incrementAndGet();
        Log.i(TAG, "pv refer=" + refer + " page=" + pv.pageName + " eventId=" + pv.eventId
                + " pageNo=" + pv.page + " filters=" + pv.filters + " sorts=" + pv.sorts
                + " api=" + pv.apiPath + " " + basicInfo);
        return refer;
    }

    public static String writeLog(LogClickModel click) {
        String refer = click.pageName + "_" + seq.incrementAndGet();
        Log.i(TAG, "click refer=" + refer + " page=" + click.pageName + " eventId=" + click.eventId
                + " from=" + click.refer + " type=" + click.clickType + " name=" + click.name
                + " data=" + click.data + " api=" + click.apiPath + " " + basicInfo);
        return refer;
    }

    public static void postErrorLog(String error) {
        Log.e(TAG, error + " " + basicInfo);
    }
}
