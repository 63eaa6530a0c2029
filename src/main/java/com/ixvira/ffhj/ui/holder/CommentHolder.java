/*
 * Holds one comment row's round avatar and its name, time and comment text views.
 */
package com.ixvira.ffhj.ui.holder;

import android.widget.TextView;

import com.ixvira.ffhj.image.CircularImage;

public class CommentHolder {
    public CircularImage avatar;// 用户头像
    public TextView nick; // 用户名
    public TextView createTime; // 评论时间
    public TextView comment; // 评论大字

}
