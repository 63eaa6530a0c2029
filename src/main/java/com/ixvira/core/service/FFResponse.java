/*
 * Generic envelope that Jackson fills from API responses; unknown JSON fields are skipped, and
 * toString prints all three fields.
 */
package com.ixvira.core.service;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 接口返回的统一格式：{status, data, error}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FFResponse<T> {
    public String status;
    public T data;
    public String error;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "FFResponse{status=" + status + ", data=" + data + ", error=" + error + "}";
    }
}
