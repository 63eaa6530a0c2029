/*
 * One shared ObjectMapper serves both directions; it is configured in the static block before any
 * method can use it.
 */
package com.ixvira.core.utils;

import android.util.Log;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Jackson 1.x 的 JSON 转换，忽略未知字段，出错时返回 null
 */
public class JSONUtils {
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        // Without this, JSON fields missing from the target class would throw and the caller would
        // get null.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static <T> T toObject(String json, TypeReference<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            Log.w("JSONUtils", "parse failed: " + e.getMessage());
            // Callers cannot tell a parse failure from a JSON literal null; both give null.
            return null;
        }
    }

    public static String toString(Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (Exception e) {
            Log.w("JSONUtils", "write failed: " + e.getMessage());
            return null;
        }
    }
}
