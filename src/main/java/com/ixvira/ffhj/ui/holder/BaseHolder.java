/*
 * Holds a list item's picture and its title, specs and price text views.
 */
package com.ixvira.ffhj.ui.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class BaseHolder {
    public ImageView listPic; // 图
    public TextView title; // 标题
    public TextView specs; // 规格
    public TextView price; // 现价
}
