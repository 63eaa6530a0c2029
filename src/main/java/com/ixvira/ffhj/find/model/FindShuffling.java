/*
 * One carousel slide from JSON: image, article id and page path; unknown keys are skipped.
 */
package com.ixvira.ffhj.find.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 发现页轮播
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FindShuffling {
    public String picUrl;
    /** 文章 id */
    public long refId;
    /** 文章页地址 */
    public String path;
}
