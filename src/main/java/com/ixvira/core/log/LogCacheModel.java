/*
 * Serializable carrier of page name, refer and event id between pages.
 */
package com.ixvira.core.log;

import java.io.Serializable;

/**
 * 把来源页面和事件带到下一个页面，使日志链连续
 */
public class LogCacheModel implements Serializable {
    public String pageName;
    public CharSequence refer;
    public String eventId;
}
