/*
 * Adds the original price, favourite icon, stock text and three more views to the base list-item
 * holder.
 */
package com.ixvira.ffhj.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder extends BaseHolder {
    public TextView originPrice;
    public ImageView coll; // 收藏图标
    public TextView storge; // 库存
    public View inCountry; // 国内仓库
    public View likeThis; // 用户喜欢
    public View putInCart; // 加入购物车

}
