/*
 * One article comment read from JSON; keys not listed here are ignored instead of failing.
 */
package com.ixvira.ffhj.find.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 文章评论
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentModel {
    public long id;
    public String nick;
    public String avatar;
    public String comment;
    public long createTime;
}
