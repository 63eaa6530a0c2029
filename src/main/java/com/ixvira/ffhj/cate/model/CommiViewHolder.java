package com.ixvira.ffhj.cate.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the image and text views of one commodity list row, so an adapter can refill a reused row
 * without looking them up again.
 */
public class CommiViewHolder {
    public ImageView listPic;
    public ImageView favorite;
    public ImageView shop_cart;
    public TextView title;
    public TextView specs;
    public TextView price;
    public TextView originPrice;
    public TextView recom_goods_storge_tips;
}
