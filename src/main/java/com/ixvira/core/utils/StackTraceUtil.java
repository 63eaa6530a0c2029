/*
 * Builds a one-line summary for logging from a throwable.
 */
package com.ixvira.core.utils;

public class StackTraceUtil {

    /** 异常及前几行堆栈，一行写完 */
    public static String getCompactStackTrace(Throwable t) {
        StringBuilder sb = new StringBuilder(String.valueOf(t));
        StackTraceElement[] trace = t.getStackTrace();
        // At most five frames; a shorter trace stops earlier, and causes are not included.
        for (int i = 0; i < trace.length && i < 5; i++) {
            sb.append(" at ").append(trace[i]);
        }
        return sb.toString();
    }
}
