package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): no wallet here, so a payment answers "6001" (cancelled by
 * the user) unless a test has set {@link #resultStatus} to "9000" (paid).
 */
public class PayTask {
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        boolean paid = "9000".equals(resultStatus);
        return "resultStatus={" + resultStatus + "};memo={" + (paid ? "" : "用户中途取消") + "};result={"
                + (paid ? orderInfo + "&success=\"true\"" : "") + "}";
    }
}
