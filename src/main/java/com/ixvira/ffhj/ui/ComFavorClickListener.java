/*
 * Click handler that toggles a commodity's favorite state for a view tagged with the commodity,
 * its list position, an optional target image view and an optional log cache. onClick picks add or
 * remove from FavorUtils.isFavor, starts a pulsing scale animation on the target view, calls
 * startAddFavor or startdelFavor, and writes a click log. Anonymous users (userId below 1) update
 * the local collection right away; logged-in users call the server and only update FavorUtils and
 * the icon after a response whose status is not "error". Each add and remove path ends in
 * goForEndFavor, which stops the animation and shows a toast, or shows the drawer hint after a
 * first add from the recommended list.
 */
package com.ixvira.ffhj.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.service.CollectionService;
import com.ixvira.ffhj.utils.CacheUtils;
import com.ixvira.ffhj.utils.FavorUtils;

import org.codehaus.jackson.type.TypeReference;

public class ComFavorClickListener implements View.OnClickListener {

    private HjApplication mContext;
    /**
     * Image resources shown for the favored and unfavored states.
     */
    private int collResId;
    private int unCollResId;
    /**
     * When true, a successful add can open the right drawer and show the swipe hint.
     */
    private boolean isRecomm;
    /**
     * Public and set from outside; it may stay null, in which case the drawer is not opened.
     */
    public MainActivity mainActivity;

    public ComFavorClickListener(HjApplication context, int collResId, int unCollId) {
        mContext = context;
        this.collResId = collResId;
        this.unCollResId = unCollId;
        this.isRecomm = false;
    }

    /***
     * 首页推荐用的收藏方法
     *
     * @param context
     * @param collResId
     * @param unCollId
     * @param isComm
     */
    public ComFavorClickListener(HjApplication context, int collResId, int unCollId, boolean isComm) {
        mContext = context;
        this.collResId = collResId;
        this.unCollResId = unCollId;
        this.isRecomm = isComm;
    }

    @Override
    public void onClick(View v) {
        final Object tag = v.getTag(R.string.commid_tag_com);
        View changeView = (View) v.getTag(R.string.comm_tag_view);
        if (changeView == null) {
            // Falls back to the clicked view when no separate target view is tagged.
            changeView = v;
        }
        // Unboxing the tag requires an Integer under the position key, otherwise it throws
        // NullPointerException.
        int position = (int) v.getTag(R.string.commid_tag_position);
        LogCacheModel logCache = (LogCacheModel) v.getTag(R.string.comm_tag_log_cache);

        // Without a commodity tag the click does nothing and nothing is logged.
        if (tag != null) {
            Commodity com = (Commodity) tag;
            final LogClickModel logCLick = new LogClickModel();
            logCLick.data = com.id;

            // Without a log cache the click log keeps its default eventId, pageName and refer.
            if (logCache != null) {
                logCLick.eventId = logCache.eventId;
                logCLick.pageName = logCache.pageName;
                logCLick.refer = logCache.refer;
            }
            logCLick.clickType = "item_button";

            if (FavorUtils.isFavor(com.id)) {//已经被收藏
                logCLick.name = "del_coll";
                v.clearAnimation();
                addAnimation(changeView);
                // The target view is cast to ImageView, so it must be one.
                this.startdelFavor(com, (ImageView) changeView, position);
            } else {
                logCLick.name = "add_coll";
                v.clearAnimation();
                addAnimation(changeView);
                this.startAddFavor(com, (ImageView) changeView, position);
            }
            // The log records the intended action at once, before any server result is known.
            QijiLogger.writeLog(logCLick);

        }
    }

    protected void addAnimation(View view) {
        // Scales from 10% to full size around the view's center.
        ScaleAnimation myAnimation_Scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
        myAnimation_Scale.setRepeatMode(Animation.REVERSE);
        // Reverses forever, so the pulse runs until goForEndFavor clears it.
        myAnimation_Scale.setRepeatCount(Animation.INFINITE);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(myAnimation_Scale);
        // Set on the AnimationSet, the duration applies to its child, so each half pulse lasts 500
        // ms.
        animationSet.setDuration(500);
        view.startAnimation(animationSet);
    }

    protected void startAddFavor(Commodity goodsInfo, ImageView ivFavorite, int position) {
        final long itemId = goodsInfo.getId();
        final ImageView favorChangeView = ivFavorite;
        if (mContext.userId < 1) {
            goForEndFavor("收藏成功", ivFavorite);
            // The anonymous path stores the commodity through CollectionService and calls
            // FavorUtils.add with false, where the server path passes true.
            CollectionService.collect(goodsInfo);
            ivFavorite.setImageResource(collResId);
            FavorUtils.add(itemId, false);
            goForEndFavor("收藏成功", ivFavorite);
        } else {
            // 服务器收藏
            CollectionService.collect(mContext.userId, itemId,
                    new BaseVollyListener() {

                        @Override
                        public void onResponse(String result) {
                            // An empty response body counts as failure and leaves the state
                            // unchanged.
                            if (!TextUtils.isEmpty(result)) {
                                FFResponse<String> response = JSONUtils.toObject(
                                        result, new TypeReference<FFResponse<String>>() {
                                        });
                                // A status of "error" shows the server's error text and leaves the
                                // local state and icon as they were.
                                if ("error".equals(response.status)) {
                                    goForEndFavor("错误内容：" + response.error, favorChangeView);
                                } else {
                                    // Local state and icon change only after the server confirms.
                                    FavorUtils.add(itemId, true);
                                    favorChangeView.setImageResource(collResId);
                                    goForEndFavor("收藏成功", favorChangeView);
                                }
                            } else {
                                goForEndFavor("收藏不成功", favorChangeView);
                            }


                        }

                        @Override
                        public void onErrorResponse(VolleyError err) {
                            super.onErrorResponse(err);
                            goForEndFavor("收藏不成功", favorChangeView);
                        }
                    });
        }

    }

    /**
     * 取消收藏
     *
     * @param goodsInfo 商品详细信息
     * @param ivFavorite 实际用于收藏以及变更样式的view
     * @param position 在集合中的位置
     */

    protected void startdelFavor(Commodity goodsInfo, ImageView ivFavorite, int position) {
        final long itemId = goodsInfo.getId();
        final ImageView favorChangeView = ivFavorite;
        // Same split as adding: anonymous users remove locally, while logged-in users wait for the
        // server.
        if (mContext.userId < 1) {
            //取消收藏
            CollectionService.uncollect(itemId);
            ivFavorite.setImageResource(unCollResId);
            FavorUtils.delete(itemId, false);
            goForEndFavor("取消收藏", ivFavorite);
        } else {
            // 服务器取消收藏
            CollectionService.unCollect(mContext.userId, itemId,
                    new BaseVollyListener() {

                        @Override
                        public void onResponse(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                FFResponse<String> response = JSONUtils.toObject(result, new TypeReference<FFResponse<String>>() {
                                });
                                // On an error status the icon stays in the favored state.
                                if ("error".equals(response.status)) {
                                    goForEndFavor("不好意思," + response.error + ",取消失败", favorChangeView);
                                } else {
                                    FavorUtils.delete(itemId, true);
                                    favorChangeView.setImageResource(unCollResId);
                                    goForEndFavor("取消收藏", favorChangeView);
                                }
                            } else {
                                goForEndFavor("收藏不成功", favorChangeView);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError err) {
                            super.onErrorResponse(err);
                            goForEndFavor("收藏不成功", favorChangeView);
                        }
                    });

        }

    }

    /**
     * 用于收藏结束后后续处理
     *
     * @param toastStr 提示框文字
     * @param favorChangeView 实际用于收藏以及变更样式的view
     */

    protected void goForEndFavor(String toastStr, View favorChangeView) {
        // Stops the infinite pulse started in onClick.
        favorChangeView.clearAnimation();
        //显示滑动效果
        if ("收藏成功".equals(toastStr)) {
            if (isRecomm) {
                // The hint is shown only while CacheUtils.getCollTime returns false, and
                // saveCollTime is called right after it is shown.
                if (!CacheUtils.getCollTime(mContext)) {
                    if (mainActivity != null) {
                        mainActivity.openRightDrawer();
                    }
                    ToastUtils.showLongToast(mContext, "向左滑动，显示全部喜欢");
                    CacheUtils.saveCollTime(mContext);
                }
            }
        } else if (!"取消收藏".equals(toastStr)) {
            ToastUtils.showShortToast(mContext, toastStr);
        }
    }

}
