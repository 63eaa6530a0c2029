/*
 * Runs a 60-second resend countdown on a button by re-posting a message to itself once a second.
 * Each message either shows the seconds left and schedules the next message, or, at zero,
 * re-enables the button, restores its tip text and stops. The button is held weakly, so once it is
 * collected, messages do nothing and the chain ends.
 */
package com.ixvira.ffhj.mine.ui.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.utils.UserUtils;

import java.lang.ref.WeakReference;

/**
 * 描述：验证码获取
 */
public class VCodeHandler extends Handler {
    private WeakReference<Button> wr;
    private int second = 60;

    public VCodeHandler(Button btn) {
        wr = new WeakReference<Button>(btn);
    }

    @Override
    public void handleMessage(Message msg) {
        Button btn = wr.get();
        if (btn != null) {
            // Trace from 60: messages show 60 down to 1, one per second; the next message finds 0,
            // re-enables the button and posts nothing, and the decrement after it leaves 59.
            if (second <= 0) {
                second = 60;

                UserUtils.enableButton(btn);

                btn.setText(R.string.reg_getCode_tips);
            } else {
                btn.setText(String.format(second + "秒后重新获取"));

                sendEmptyMessageDelayed(0, 1000);
            }

            second--;
        }

    }

    /**
     * Setting the count to 0 makes an already queued message take the reset branch within a
     * second, which re-enables the button this method disables.
     */
    public void cancle() {
        second = 0;
        Button btn = wr.get();
        UserUtils.disableButton(btn);

        btn.setText(R.string.reg_getCode_tips);
    }
}
