/*
 * Builds an Alipay order string from the order fields, runs PayTask.pay on a new thread, pulls
 * resultStatus and memo out of the returned string, then calls one PayCallBack method on the
 * callback activity's UI thread.
 */
package com.ixvira.core.alipay;

import com.alipay.sdk.app.PayTask;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝客户端支付：拼订单信息，后台线程调用 PayTask，主线程回调结果
 */
public class AlipayUtils {

    /** 商户 PID 和收款账号（占位） */
    private static final String PARTNER = "2088000000000000";
    private static final String SELLER = "pay@example.com";

    /**
     * @param amountFen 金额（分）
     */
    public static void pay(String orderSn, String subject, String body, int amountFen, final PayCallBack callBack) {
        // total_fee is in yuan: BigDecimal.valueOf(amountFen, 2) moves the point two places, so
        // 1990 fen becomes "19.90" and 5 becomes "0.05".
        final String orderInfo = "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + orderSn + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + BigDecimal.valueOf(amountFen, 2).toPlainString() + "\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        new Thread() {
            @Override
            public void run() {
                // pay returns its result string synchronously, so it runs on this worker thread
                // rather than the UI thread.
                String result = new PayTask(callBack.activity).pay(orderInfo, true);
                final String status = field(result, "resultStatus");
                final String memo = field(result, "memo");
                // Callbacks show toasts by default, so they are posted to the UI thread.
                callBack.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 9000 counts as success and 6001 as cancel; any other value,
                        // including "" from a missing field, goes to onPayError with memo.
                        if ("9000".equals(status)) {
                            callBack.onPaySuccess();
                        } else if ("6001".equals(status)) {
                            callBack.onPayCancle();
                        } else {
                            callBack.onPayError(memo);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Returns the text between the braces after key=, e.g. resultStatus={9000};memo={} gives
     * "9000" for resultStatus and "" for memo; a null result or absent key gives "".
     */
    private static String field(String result, String key) {
        Matcher m = Pattern.compile(key + "=\\{([^}]*)\\}").matcher(result == null ? "" : result);
        return m.find() ? m.group(1) : "";
    }
}
