/*
 * One page of results of any type with the total page count; SearchMainActivity stops loading once
 * its page reaches totalPage.
 */
package com.ixvira.ffhj.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 分页数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageResponse<T> {
    public List<T> result;
    public int totalPage;

    public List<T> getResult() {
        return result;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
