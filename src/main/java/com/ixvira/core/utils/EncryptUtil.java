/*
 * Signs an ordered list of name/value pairs by joining them and hashing the result with MD5; the
 * caller fixes the order.
 */
package com.ixvira.core.utils;

import org.apache.http.NameValuePair;

import java.security.MessageDigest;
import java.util.List;

public class EncryptUtil {

    /**
     * 微信支付签名：按给定顺序拼成 k=v&amp;k=v，MD5 后转大写十六进制
     */
    public static String genSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            // Separator only between pairs, so [a=1, b=2] joins to "a=1&b=2"; values go in raw,
            // not URL-encoded, and a null value appends "null".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(p.getName()).append('=').append(p.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte, negatives included, prints as two uppercase hex digits, so the result
                // is always 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Java guarantees MD5 and UTF-8, so this only turns checked exceptions into an
            // unchecked one.
            throw new RuntimeException(e);
        }
    }
}
