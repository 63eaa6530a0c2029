/*
 * Shows a styled blocking progress dialog with an optional tip text, and can finish its owning
 * activity when the user backs out of it. Two constructor chains store either a FragmentActivity
 * or a plain Activity, and onBackPressed finishes whichever one was stored when canFinish is set.
 * init runs last in each full constructor, after title is assigned, because it applies the title
 * to the view.
 */
package com.ixvira.ffhj.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixvira.ffhj.R;

public class PreloadDialog extends Dialog {
    private Activity mActivity;
    private FragmentActivity mFragmentActivity;
    private String title;
    private TextView titleView;
    private boolean canFinish;

    public PreloadDialog(Activity activity) {
        // Defaults to finishing the activity on back.
        this(activity, true);
    }

    public PreloadDialog(Activity activity, boolean canFinish) {
        this(activity, canFinish, null);
    }

    public PreloadDialog(FragmentActivity activity, boolean canFinish, String title) {
        super(activity, R.style.light_dialog);
        this.mFragmentActivity = activity;
        this.title = title;
        this.canFinish = canFinish;
        init();
    }

    private void init() {
        setContentView(R.layout.preload_tips_dialog);
        titleView = (TextView) findViewById(R.id.tv_preload_tips);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_pink_with_trans);
        // A null or empty title keeps the layout's default tip text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public PreloadDialog(Activity activity, boolean canFinish, String title) {
        super(activity, R.style.light_dialog);
        this.mActivity = activity;
        this.canFinish = canFinish;
        this.title = title;
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Overrides Dialog's default, which can cancel on a touch outside, so touches never
        // dismiss the dialog.
        return false;
    }

    @Override
    public void onBackPressed() {
        // super cancels the dialog when it is cancelable; then, if canFinish is set, the stored
        // activity is finished as well.
        super.onBackPressed();
        if (canFinish) {
            if (mFragmentActivity != null) {
                mFragmentActivity.finish();
            } else {
                mActivity.finish();
            }
        }
    }

    /**
     * Replaces the tip text after construction.
     */
    public void setMessage(String msg) {
        titleView.setText(msg);
    }
}
