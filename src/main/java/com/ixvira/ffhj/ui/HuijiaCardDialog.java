/*
 * Abstract alert dialog that shows one of three step layouts, chosen by the type passed to the
 * constructor, and wires the shared left and right buttons in onCreate. The left button dismisses
 * by default. The right button calls the subclass's clickRightButton, dismissing first except in
 * step 2, where the subclass decides and can drive the progress bar. Only the step 2 layout looks
 * up that bar, and step 3 can show a day count.
 */
package com.ixvira.ffhj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvira.ffhj.R;

/***
 * 分步骤显示的回家卡对话框
 */
public abstract class HuijiaCardDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Picks the layout in onCreate; the cancelable constructor leaves it at 0, which matches no
     * step.
     */
    private int dialogType;
    /**
     * A value of 0 keeps the step 3 layout's own day text.
     */
    private int dayShow;
    /**
     * Cast to Activity in onBackPressed when canFinish is set, so it must then be an Activity.
     */
    private Context mContext;
    /**
     * Assigned only for step 2, so the progress methods must only be called on step 2 dialogs.
     */
    ProgressBar huijia_progressBar;
    public static final int HJ_CARD_STEP1 = 1;
    public static final int HJ_CARD_STEP2 = 2;
    public static final int HJ_CARD_STEP3 = 3;
    private TextView txt;

    protected HuijiaCardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected HuijiaCardDialog(Context mContext, int type) {
        super(mContext);
        dialogType = type;
        this.mContext = mContext;
    }

    protected HuijiaCardDialog(Context mContext, int type, int days) {
        super(mContext);
        dialogType = type;
        this.mContext = mContext;
        dayShow = days;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (dialogType) {
            case HJ_CARD_STEP1:
                setContentView(R.layout.huijia_dialog_step1);
                break;
            case HJ_CARD_STEP2:
                setContentView(R.layout.huijia_dialog_step2);
                huijia_progressBar = (ProgressBar) findViewById(R.id.huijia_progressBar);
                hideProgressbar();
                break;
            case HJ_CARD_STEP3:
                // Inflated by hand so the day text can be filled before setContentView; for
                // example, days = 7 shows "7天".
                View v = View.inflate(mContext, R.layout.huijia_dialog_step3, null);
                if (dayShow != 0) {
                    TextView dayInvite = (TextView) v.findViewById(R.id.day_invite);
                    dayInvite.setText(dayShow + "天");
                }
                setContentView(v);
                break;
        }
        // Every step layout must contain both left_button and right_button.
        Button leftBtn = (Button) findViewById(R.id.left_button);
        leftBtn.setOnClickListener(this);
        Button rightBtn = (Button) findViewById(R.id.right_button);
        rightBtn.setOnClickListener(this);

        // A transparent background lets the layout's own shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Clearing this flag lets input fields in the dialog bring up the soft keyboard.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    //设置对话框大小
    public void setDialogSize(int width, int height) {
        // Width and height are pixel sizes or the LayoutParams MATCH_PARENT and WRAP_CONTENT
        // constants.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = width; //对话框宽度
        params.height = height; //对话框高度
        this.getWindow().setAttributes(params);
    }

    public void clickLeftButton() {
        this.dismiss();
    }

    public abstract void clickRightButton();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false skips Dialog's default handling, so touching outside never cancels the
        // dialog.
        return false;
    }

    @Override
    public void onBackPressed() {
        // When set, the host activity is finished along with the dialog.
        if (canFinish) {
            ((Activity) mContext).finish();
        }
        super.onBackPressed();
    }

    private boolean canFinish;

    public void hideProgressbar() {
        huijia_progressBar.setVisibility(ProgressBar.GONE);
    }

    public void showProgressbar() {
        huijia_progressBar.setVisibility(ProgressBar.VISIBLE);
    }

    private boolean isProgressShow() {
        return huijia_progressBar.getVisibility() == ProgressBar.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.right_button:// 右边
                // Step 2 stays open so the subclass can show progress while it works.
                if (dialogType != HJ_CARD_STEP2) {
                    this.dismiss();
                }
                this.clickRightButton();
                break;
            case R.id.left_button:// 左边
                this.clickLeftButton();
                break;
        }
    }
}
