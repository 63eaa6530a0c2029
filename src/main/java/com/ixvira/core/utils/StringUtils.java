/*
 * Input validators using String.matches, which must match the whole string; null always fails.
 */
package com.ixvira.core.utils;

public class StringUtils {

    /** 11 位手机号 */
    public static boolean isPhone(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /** 6-24 位数字或英文 */
    public static boolean checkPasswd(String text) {
        // Letters and digits only; 5 or 25 characters fail.
        return text != null && text.matches("[0-9A-Za-z]{6,24}");
    }

    /** 6 位邮政编码 */
    public static boolean isZipcode(String text) {
        return text != null && text.matches("\\d{6}");
    }
}
