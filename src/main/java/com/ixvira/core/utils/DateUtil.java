/*
 * Formats epoch milliseconds as year-month-day hour:minute:second text in the JVM's default time
 * zone.
 */
package com.ixvira.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
