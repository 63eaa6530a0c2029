/*
 * One article entry read from JSON, with a main picture, a picture array and a comment count;
 * style selects how the entry is drawn.
 */
package com.ixvira.ffhj.find.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 发现文章
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FindTopic {
    public long id;
    public String title;
    public String author;
    public String summary;
    public String mainPic;
    public String[] pics;
    /** 1 为多图样式 */
    public int style;
    public int commentCount;
    public String detailUrl;
}
