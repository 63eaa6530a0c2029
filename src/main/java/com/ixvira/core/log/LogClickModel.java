/*
 * Mutable click record for QijiLogger.writeLog; one instance can serve a page, with reset between
 * clicks.
 */
package com.ixvira.core.log;

/**
 * 点击日志
 */
public class LogClickModel {
    public String pageName;
    public String eventId;
    public CharSequence refer;
    public String clickType;
    public String name;
    public Object data;
    public String apiPath;

    /**
     * 清除每次点击的内容，保留页面信息
     */
    public void reset() {
        name = null;
        data = null;
        apiPath = null;
    }
}
