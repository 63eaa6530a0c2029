/*
 * Keeps a cart-count badge, and optionally a cart icon, in step with the cart. doGetCount takes
 * the count from the server asynchronously for a logged-in user, or from local storage for a
 * guest. It stores the value in count and calls resetCount, which shows or hides the badge and
 * swaps the icon. The text-only constructor leaves the icon untouched.
 */
package com.ixvira.ffhj.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.service.ShopCartService;

import org.codehaus.jackson.type.TypeReference;

/**
 * 购物车 数量 更新处理的 共同方法
 */
public class ShoppingCartCountHandler {

    ImageView shopCartImg;      // 显示图片
    TextView shopCartCountText; // 显示 数量
    long     count;             // 购物车 中的商品数量

    int     haveResId;         // 显示的 有商品 图片
    int     noResId;           // 显示的 没有商品 图片

    /**
     * 构造函数
     * @param shopCartImg       图片控件
     * @param shopCartCountText 数量控件
     * @param haveResId         有商品的 图片
     * @param noResId           没有商品的 图片
     */
    public ShoppingCartCountHandler(ImageView shopCartImg, TextView shopCartCountText, int haveResId,int noResId) {
        this.shopCartImg = shopCartImg;
        this.shopCartCountText = shopCartCountText;
        this.haveResId = haveResId;
        this.noResId = noResId;
    }

    /**
     * 构造函数
     * @param shopCartCountText 数量控件
     */
    public ShoppingCartCountHandler(TextView shopCartCountText){
        // With a null image and ids of -1, resetCount only updates the text, because it changes
        // the icon only for ids above zero.
        this(null,shopCartCountText,-1,-1);
    }


    /**
     * 获取商品 数量
     *
     * 如果 显示图片的 资源id 大于0 则 改变图片显示
     */
    public void doGetCount(final HjApplication context){
        // A positive userId means a logged-in user, whose count comes from the server; any other
        // value uses the local cart.
        if (context.userId > 0) {
            ShopCartService.count(context.userId, new BaseVollyListener(context) {
                @Override
                public void onResponse(String s) {
                    FFResponse<Integer> response = JSONUtils.toObject(s, new TypeReference<FFResponse<Integer>>() {
                    });
                    if (null == response) {
                        // this.context refers to the listener's context, which is the application
                        // passed in.
                        ToastUtils.showShortToast(this.context,"获取购物车商品数量失败");
                    } else {
                        if ("error".equals(response.status)) {
                            ToastUtils.showShortToast(this.context,"获取购物车商品数量失败, " + response.error);
                        } else if (response.data != null) {
                            count = response.data;
                            resetCount();
                        }
                    }
                }
            });
        } else {
            // The local count is read synchronously, so the views update before this method
            // returns.
            count = ShopCartService.count();
            resetCount();
        }
    }

    /**
     *  设置 显示数量
     */
    private void resetCount(){
        // For example, a count of 3 shows the text "3" and picks haveResId, while a count of 0
        // hides the text and picks noResId.
        int changeResId = 0;
        if(count > 0) {
            shopCartCountText.setVisibility(View.VISIBLE);
            shopCartCountText.setText(String.valueOf(count));
            changeResId = haveResId;
        } else {
            changeResId = noResId;
            shopCartCountText.setVisibility(View.GONE);
        }

        // Skipped when there is no icon view or when the chosen id is not positive, as with the
        // text-only constructor.
        if(null != shopCartImg && changeResId > 0) {
            shopCartImg.setImageResource(changeResId);
        }
    }

}
