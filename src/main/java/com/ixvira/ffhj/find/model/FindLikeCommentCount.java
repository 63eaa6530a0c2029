/*
 * Counts and share details for one article read from JSON. getType does not return the raw type
 * field; it maps it through HjUtils.getTopicRes.
 */
package com.ixvira.ffhj.find.model;

import com.ixvira.ffhj.utils.HjUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 文章的点赞、评论数及分享信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FindLikeCommentCount {
    public long id;
    public String title;
    public String summary;
    public String picUrl;
    /** 当前用户是否已点赞 */
    public boolean like;
    public int likeCount;
    public int commentCount;
    /** 0 新品，1 活动，2 经验 */
    public int type;

    /** 栏目名称的字符串资源 */
    public int getType() {
        return HjUtils.getTopicRes(type);
    }
}
