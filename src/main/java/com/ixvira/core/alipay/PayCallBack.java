/*
 * Result callback for AlipayUtils.pay: subclasses must handle success, while cancel and error
 * default to short toasts.
 */
package com.ixvira.core.alipay;

import android.app.Activity;

import com.ixvira.core.utils.ToastUtils;

/**
 * 支付宝支付结果回调（在主线程调用）
 */
public abstract class PayCallBack {

    /**
     * Package-private so AlipayUtils can start PayTask with it and post results to its UI thread.
     */
    final Activity activity;

    public PayCallBack(Activity activity) {
        this.activity = activity;
    }

    public abstract void onPaySuccess();

    public void onPayCancle() {
        ToastUtils.showShortToast(activity, "支付已取消");
    }

    public void onPayError(String error) {
        ToastUtils.showShortToast(activity, "支付失败：" + error);
    }
}
