/*
 * Wraps an inflated list footer that switches between a looping "loading more" animation and a "no
 * more data" tip. The public isLoading flag makes startLoading and endLoading idempotent: repeated
 * starts do not restart the animation, and an end without a start does nothing. Callers add
 * getFooterView() to their own container.
 */
package com.ixvira.ffhj.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ixvira.ffhj.R;

public class LoadingFooterView {
    private View footerView;
    private View moveView;
    private View loadMore;
    private View noMore;
    public boolean isLoading;
    private TextView noMoreText;
    public Activity mActivity;

    public LoadingFooterView(Activity mActivity, ViewGroup root) {
        this.mActivity = mActivity;
        // root only supplies layout parameters; attachToRoot is false, so the caller must add the
        // returned view itself.
        footerView = LayoutInflater.from(mActivity).inflate(R.layout.loading_footer, root, false);
        moveView = findViewById(R.id.loading_img);
        loadMore = findViewById(R.id.loading_more_tips);
        noMore = findViewById(R.id.no_more_tips);
        noMoreText = (TextView) findViewById(R.id.no_more_text);
    }

    public LoadingFooterView(Activity mActivity, ViewGroup root, String text) {
        this(mActivity, root);
        // Same as the two-argument form, then replaces the no-more tip text.
        noMoreText.setText(text);
    }

    public View findViewById(int resId) {
        return footerView.findViewById(resId);
    }

    public View getFooterView() {
        return footerView;
    }

    /**
     * 开始加载
     */
    public void startLoading() {
        if (!isLoading) {
            // 显示加载更多
            showFooter();
            isLoading = true;
            // Slides loading_img left by one full width of itself and back, 1000 ms each way,
            // reversing and repeating without end until clearAnimation.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(1000);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            moveView.startAnimation(animation);
        }
    }

    /**
     * 结束加载
     */
    public void endLoading() {
        if (isLoading) {
            moveView.clearAnimation();
            isLoading = false;
        }
    }

    /**
     * 设置显示无更多数据
     */
    public void hiderFooter() {
        // Stops the animation but leaves isLoading set, so endLoading must still run before
        // startLoading will animate again.
        moveView.clearAnimation();
        loadMore.setVisibility(View.GONE);
        noMore.setVisibility(View.VISIBLE);
    }

    /**
     * 设置显示加载更多
     */
    public void showFooter() {
        noMore.setVisibility(View.GONE);
        loadMore.setVisibility(View.VISIBLE);
    }
}
