/*
 * Page-view record for QijiLogger.writeLog; filters and sorts are LinkedHashMaps, so they print in
 * insertion order.
 */
package com.ixvira.core.log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 页面浏览日志
 */
public class LogPvModel {
    public String pageName;
    public String eventId;
    public int page;
    public String apiPath;
    public Map<String, Object> filters = new LinkedHashMap<String, Object>();
    public Map<String, Boolean> sorts = new LinkedHashMap<String, Boolean>();

    /**
     * Chainable; a repeated key overwrites its value but keeps its first position.
     */
    public LogPvModel appendFilter(String key, Object value) {
        filters.put(key, value);
        return this;
    }

    public LogPvModel appendSort(String field, boolean asc) {
        sorts.put(field, asc);
        return this;
    }
}
