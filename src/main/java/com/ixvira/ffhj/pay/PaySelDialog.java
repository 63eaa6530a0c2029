/*
 * Centered dialog that asks which payment channel to use and passes the choice to an
 * OnPayTypeSelect callback. Callers open it through reShow, which stores the callback before
 * showing. onClick then maps the tapped row to a PAY_TYPE_* code, calls select and dismisses the
 * dialog.
 */
package com.ixvira.ffhj.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;

/**
 * 支付对话框
 */
public class PaySelDialog extends Dialog {
    public OnPayTypeSelect mOnPay;
    public LogCacheModel logCache;
    public String pageName;

    public PaySelDialog(Activity context) {
        super(context, R.style.light_dialog);

        setContentView(R.layout.order_pay_mode);
        Window window = getWindow();
        View contentView = window.getDecorView();

        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.bg_gray_border_grayd);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the application's stored width minus 100, so a stored width of 720 gives
        // 620. It must be written back through setAttributes to take effect.
        params.width = ((HjApplication) context.getApplicationContext()).width - 100;
        window.setAttributes(params);

        // Injection runs after setContentView so that the @OnClick handler binds to the inflated
        // rows.
        ViewUtils.inject(this, contentView);

        // Both check boxes are hidden; the user chooses by tapping a whole row instead.
        findViewById(R.id.cb_ali_pay).setVisibility(View.GONE);
        findViewById(R.id.cb_wechat_pay).setVisibility(View.GONE);

    }


    /**
     * Replaces any earlier callback before showing, so one dialog instance can be reused for
     * different orders.
     */
    public void reShow( OnPayTypeSelect onPay) {
        mOnPay = onPay;
        show();
    }


    @OnClick({R.id.rl_pay_ali, R.id.rl_pay_wechat})
    public void onClick(View v) {

        int payMode;
        switch (v.getId()) {
            case R.id.rl_pay_ali:
                payMode = OnPayTypeSelect.PAY_TYPE_ALI;
                break;
            case R.id.rl_pay_wechat:
                payMode = OnPayTypeSelect.PAY_TYPE_WECHAT;
                break;

            // Any other view id returns without calling back or dismissing.
            default:
                return;
        }
        // Relies on reShow having set mOnPay. The callback runs before dismiss, so it sees the
        // dialog still showing.
        mOnPay.select(payMode);
        dismiss();
    }


}
