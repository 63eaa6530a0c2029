/*
 * Fen-to-yuan conversions dividing by 100.0, e.g. 1990 fen gives 19.9 and "19.90元".
 */
package com.ixvira.core.utils;

public class NumberUtils {

    /** 分转元 */
    public static double toDouble(int fen) {
        return fen / 100.0;
    }

    /** 分转成“x.xx元” */
    public static String formatPrice(int fen) {
        return String.format("%.2f元", fen / 100.0);
    }
}
