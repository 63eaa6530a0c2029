/*
 * Holds one xUtils DbUtils created by init; getDao returns null until init has run.
 */
package com.ixvira.core.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 应用共用的本地数据库
 */
public class FFDBUtils {
    private static DbUtils dao;

    public static void init(Context context, String dbName) {
        dao = DbUtils.create(context, dbName);
    }

    public static DbUtils getDao() {
        return dao;
    }
}
