/*
 * Loads the courier-name-to-code table from assets once via init, then resolves a name by exact
 * match on the trimmed name, then by substring.
 */
package com.ixvira.core.utils;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * 快递公司名称与快递查询代码的对照（assets/post_code.properties）
 */
public class PropertiesUtils {
    private static final Properties postCodes = new Properties();

    public static void init(Context context) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open("post_code.properties"), "UTF-8");
            // Read as UTF-8 so Chinese keys load correctly; on failure the table stays empty or
            // partly filled and lookups may return null.
            postCodes.load(reader);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(reader);
        }
    }

    /**
     * @param name 快递公司名称，如“顺丰速运”
     * @return 查询代码，如“shunfeng”；不认识时返回 null
     */
    public static String getPostCode(String name) {
        if (name == null) {
            return null;
        }
        String code = postCodes.getProperty(name.trim());
        if (code == null) {
            // Fallback: the first key found inside the untrimmed name wins, e.g. "顺丰速运（北京）"
            // matches "顺丰速运"; key iteration order is unspecified, so when two keys both match,
            // which code is returned is not fixed.
            for (String key : postCodes.stringPropertyNames()) {
                if (name.contains(key)) {
                    return postCodes.getProperty(key);
                }
            }
        }
        return code;
    }
}
